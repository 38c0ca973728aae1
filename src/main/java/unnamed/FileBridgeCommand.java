/*
 * Holds two untyped slots, `primary` and `secondary`, plus a `kind` byte, and each constructor
 * fills the slots for one role. Each method then casts the slots to the types that role needs, and
 * only toString looks at `kind`, so a caller must use only the methods that match the constructor
 * it used. In the main role, runOperation takes an operation name and a JSON argument and sends
 * them to list, stat, read, write, chunked-transfer, copy, rename, remove, commit or native-file
 * helpers. Those helpers resolve virtual paths through a FileSystemAccess rooted at external
 * storage and return JSON. Other roles reuse the slots for resource lookup, saved-state
 * registration, an emoji-aware EditText, fragment and loader bookkeeping, a WebSocket upgrade
 * response, a Cloud Messaging binder call, a work-dependency query and weak-map listener
 * notification.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okio.BufferedSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import prism4.ai.by.lawestro.AgentBrowserService;
import prism4.ai.by.lawestro.R;

public final class FileBridgeCommand implements ResponseCallback, ServiceCall, LoaderProvider {
    /**
     * Every name here has a matching case in runOperation, and runOperation rejects any name
     * outside this list with an IllegalArgumentException, so the two must be kept in step when an
     * operation is added or removed.
     */
    public static final String[] operationNames = {
        "list",
        "read",
        "write",
        "filesystem.statPath",
        "filesystem.listDirectory",
        "filesystem.createDirectory",
        "filesystem.readTextFile",
        "filesystem.writeTextFile",
        "filesystem.readFileBase64",
        "filesystem.writeFileBase64",
        "filesystem.readFileChunkBase64",
        "filesystem.writeFileChunkBase64",
        "filesystem.copyPath",
        "filesystem.commitFile",
        "filesystem.renamePath",
        "filesystem.removePath",
        "filesystem.createFileBytes",
    };
    /**
     * Chosen by the constructor. toString uses 9 for the parameter-list form and 8 for the loader
     * form; every other value falls back to Object.toString.
     */
    public final byte kind;
    /**
     * The role's main object, such as the storage root File, the Resources, the SavedStateStore,
     * the EditText or the WebSocket source, depending on the constructor.
     */
    public final Object primary;
    /**
     * Not final because registerRecreator stores a Recreator here on first use. In the file role
     * it holds the FileSystemAccess that every file helper casts it to.
     */
    public Object secondary;

    /**
     * Leaves `secondary` null. registerRecreator depends on that null to know it must create a
     * Recreator.
     */
    public FileBridgeCommand(final Object primary, final byte kind) {
        this.kind = kind;
        this.primary = primary;
    }

    /**
     * Kind 12 builds a resource lookup; any other kind builds the file bridge over external
     * storage.
     */
    public FileBridgeCommand(final Context context, byte kind) {
        this.kind = kind;
        switch (kind) {
        case 12:
            Intrinsics.checkNotNull(context);
            final Resources primary = context.getResources();
            this.primary = primary;
            // Keeps the package that owns a known string resource, so that getResourceString
            // resolves names inside that same package.
            this.secondary = primary.getResourcePackageName(R.string.common_google_play_services_unknown_issue);
            break;
        default:
            // The same directory becomes `primary`, which runOperation uses to mask paths in
            // errors, and the root of the FileSystemAccess that all file helpers use.
            final File externalStorageDirectory = Environment.getExternalStorageDirectory();
            // Fails fast with a NullPointerException if the platform returns no storage directory.
            externalStorageDirectory.getClass();
            this.primary = externalStorageDirectory;
            this.secondary = new FileSystemAccess(externalStorageDirectory, new ContextHandle(context, (byte) 0));
            break;
        }
    }

    /**
     * Fills both slots directly, for roles whose objects are built by the caller.
     */
    public FileBridgeCommand(final Object primary, final Object secondary, final byte kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Kind 13: notifyListeners reads these two maps. They are synchronized because notifyListeners
     * copies them under their own locks, and weak because a key that is no longer referenced drops
     * out without being removed explicitly.
     */
    public FileBridgeCommand() {
        this.kind = 13;
        this.primary = Collections.synchronizedMap(new WeakHashMap<>());
        this.secondary = Collections.synchronizedMap(new WeakHashMap<>());
    }

    /**
     * Kind 9: addParameter appends "name=value" strings to the list in `primary`, and toString
     * prefixes them with the simple class name of `secondary`.
     */
    public FileBridgeCommand(final Object secondary) {
        this.kind = 9;
        this.secondary = secondary;
        this.primary = new ArrayList<>();
    }

    /**
     * Kind 7: the copy-on-write list lets the dispatch methods iterate registered callbacks while
     * other threads add or remove them.
     */
    public FileBridgeCommand(final FragmentManagerCore manager) {
        this.kind = 7;
        this.primary = manager;
        this.secondary = new CopyOnWriteArrayList<>();
    }

    /**
     * Kind 0: getDependentWorkIds queries `primary`, and the insert adapter in `secondary` is
     * bound to that same database.
     */
    public FileBridgeCommand(final WorkDatabase_Impl database) {
        this.kind = 0;
        this.primary = database;
        this.secondary = new DependencyInsertAdapter(database, (byte) 0);
    }

    /**
     * Kind 8: the LoaderViewModel is fetched from the store under a key built from a fixed prefix
     * and the class's qualified name. Repeated construction over the same store therefore gets the
     * same view model back.
     */
    public FileBridgeCommand(final LoaderOwner owner, final ViewModelStoreHolder store) {
        this.kind = 8;
        this.primary = owner;
        final EmptyExtras extras = EmptyExtras.INSTANCE;
        final ViewModelLookup lookup = new ViewModelLookup(store, LoaderViewModel.FACTORY, extras);
        final ClassReference reference = ClassReferences.classOf(LoaderViewModel.class);
        final String qualifiedName = reference.qualifiedName();
        // Local and anonymous classes have no qualified name, so no stable key could be built for
        // them.
        if (qualifiedName == null) {
            ErrorReporter.argumentError("Local and anonymous classes can not be ViewModels");
            throw null;
        }
        this.secondary = (LoaderViewModel) lookup.get(reference, "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName));
    }

    /**
     * Kind 3: the helper wraps the EditText and owns the emoji text watcher that setEnabledState
     * toggles.
     */
    public FileBridgeCommand(final EditText editText) {
        this.kind = 3;
        this.primary = editText;
        this.secondary = new EditTextHelper(editText);
    }

    /**
     * Shared by writeFile and writeFileChunk. The limits match: 3,000,000 bytes encode to exactly
     * 4,000,000 characters (3,000,000 / 3 × 4), so the length check rejects an oversized payload
     * before any decoding work is done.
     */
    public static byte[] decodeBase64Contents(final JSONObject jsonObject) {
        final String m = CoroutineUtilsHelper.optString("contentsBase64", jsonObject);
        if (m.length() > 4000000) {
            ErrorReporter.argumentError("File payload exceeds the file chunk limit.");
            return null;
        }
        // Flag 2 is Base64.NO_WRAP, so the input is expected without line breaks.
        final byte[] decode = Base64.decode(m, 2);
        // Re-encoding and comparing rejects any input that the decoder would otherwise accept
        // leniently, such as embedded whitespace or stray characters. Only the exact canonical
        // single-line form of the decoded bytes passes.
        if (decode.length <= 3000000 && Intrinsics.areEqual(Base64.encodeToString(decode, 2), m)) {
            return decode;
        }
        ErrorReporter.argumentError("Invalid base64 file payload.");
        return null;
    }

    /**
     * Builds the stat object returned by statPath, list and listDirectory. getCanonicalFile
     * resolves links anywhere in the path, so any link makes the canonical and absolute files
     * differ. Such an entry is reported as type "symlink" with modifiedAtMs and size of 0, and is
     * never followed. createdAtMs is always 0.
     */
    public static JSONObject describeEntry(final ResourcePath entry) throws IOException, JSONException {
        final File a1 = entry.file;
        final String b = entry.virtualPath;
        final boolean b2 = Intrinsics.areEqual(a1.getCanonicalFile(), a1.getAbsoluteFile());
        final long n = 0L;
        // Math.max clamps the negative values that lastModified or length might return to 0. The
        // root's virtual path "/user-phone" is named "user-phone" rather than after the real
        // directory. Only regular files report a size; directories report 0.
        final JSONObject put = new JSONObject().put("createdAtMs", 0L).put("modifiedAtMs", b2 ? Math.max(0L, a1.lastModified()) : 0L).put("name", b.equals("/user-phone") ? "user-phone" : a1.getName()).put("path", b).put("size", b2 && a1.isFile() ? Math.max(0L, a1.length()) : n).put("type", b2 ? (a1.isDirectory() ? "directory" : (a1.isFile() ? "file" : "other")) : "symlink");
        put.getClass();
        return put;
    }

    @Override
    public Object buildLoader() {
        final ContextSource source = (ContextSource)this.primary;
        final Context context = (Context)((ContextCallback)source.callbackTarget).context;
        final Object loaderSource = ((LoaderProvider)this.secondary).buildLoader();
        return new MetadataBackendRegistry(context, (CreationContextFactory)loaderSource);
    }

    /**
     * Kind 12 lookup. Resources.getIdentifier returns 0 when no string has that name in the stored
     * package, and that case yields null rather than an exception.
     */
    public String getResourceString(final String s) {
        final Resources resources = (Resources)this.primary;
        final int identifier = resources.getIdentifier(s, "string", (String)this.secondary);
        String string;
        if (identifier == 0) {
            string = null;
        } else {
            string = resources.getString(identifier);
        }
        return string;
    }

    /**
     * The paged form of listing, used by "list". For example, with 120 entries, offset 100 and
     * limit 50, the page is entries 100 to 119 (20 items) and truncated is false. With offset 0
     * the page is entries 0 to 49 and truncated is true. An offset of 500 yields an empty page
     * rather than an error.
     */
    public JSONObject listDirectory(final JSONObject jsonObject) throws IOException, JSONException {
        final FileSystemAccess fileSystemAccess = (FileSystemAccess)this.secondary;
        // The path is resolved first, so the response echoes the normalized virtual path rather
        // than the raw request string.
        final String path = fileSystemAccess.resolve(CoroutineUtilsHelper.getFilePath(jsonObject), false).virtualPath;
        final ArrayList entries = fileSystemAccess.listEntries(path);
        final long offset = CoroutineUtilsHelper.optSafeLong(jsonObject, "offset", 0L);
        int n;
        // Offsets above Integer.MAX_VALUE are clamped so the value fits subList's int index. Such
        // an offset just lands past the end.
        if (offset > 2147483647L) {
            n = Integer.MAX_VALUE;
        }
        else {
            n = (int)offset;
        }
        // 50 is the default and 200 the upper bound passed to optPositiveInt.
        final int limit = CoroutineUtilsHelper.optPositiveInt(jsonObject, "limit", 50, 200);
        // Clamping both ends to the list size keeps subList from throwing when the offset or
        // offset plus limit runs past the last entry.
        final int min = Math.min(n, entries.size());
        final int min2 = Math.min(min + limit, entries.size());
        final JSONObject put = new JSONObject().put("count", entries.size());
        final Iterable page = entries.subList(min, min2);
        final ArrayList list = new ArrayList(CollectionsKt.collectionSizeOrDefault(page, 10));
        for (final Object entry : page) {
            list.add(describeEntry((ResourcePath)entry));
        }
        // The reported offset is the requested value, not the clamped start index. truncated is
        // true only when entries remain after this page.
        final JSONObject put2 = put.put("entries", new JSONArray(list)).put("limit", limit).put("offset", n).put("path", path).put("truncated", min2 < entries.size());
        put2.getClass();
        return put2;
    }

    /**
     * Reads attribute index 14 of the TEXT_VIEW styleable and treats an absent attribute as true.
     * The TypedArray is recycled in finally before the result is applied.
     */
    public void applyStyleAttributes(AttributeSet attrs, int defStyleAttr) {
        final TypedArray obtainStyledAttributes = ((EditText)this.primary).getContext().obtainStyledAttributes(attrs, Styleables.TEXT_VIEW, defStyleAttr, 0);
        boolean enabled;
        try {
            enabled = obtainStyledAttributes.hasValue(14) ? obtainStyledAttributes.getBoolean(14, true) : true;
        } finally {
            obtainStyledAttributes.recycle();
        }
        this.setEnabledState(enabled);
    }

    /**
     * Forwards an editor's input connection to the client only while this command's session id is
     * still the service's current session. Message 106 carries the EditorInfo and the binder in a
     * session bundle, and a failed send detaches the host.
     */
    public void sendInputConnection(final EditorInfo obj, final InputConnectionBinder binder) {
        final String s = (String)this.primary;
        final AgentBrowserService agentBrowserService = (AgentBrowserService)this.secondary;
        if (s.equals(agentBrowserService.sessionId)) {
            final int flagNone = AgentBrowserService.FLAG_NONE;
            final Bundle bundle = LiveBrowserHelpers.sessionBundle(s);
            bundle.putParcelable("editorInfo", obj);
            bundle.putBinder("inputConnection", binder);
            if (!AgentBrowserService.sendMessage(agentBrowserService.clientMessenger, 106, bundle)) {
                agentBrowserService.detachHost(true);
            }
        }
    }

    /**
     * Returns null for a null connection and returns an already wrapped connection unchanged, so
     * repeated calls never wrap twice. Otherwise it wraps the connection around the helper's own
     * EditText. The cast at the end is valid for all three cases.
     */
    public WrappedInputConnection wrapInputConnection(final InputConnection inputConnection, final EditorInfo editorInfo) {
        final EditTextHelper helper = (EditTextHelper)this.secondary;
        InputConnection inputConnection2;
        if (inputConnection == null) {
            inputConnection2 = null;
        }
        else {
            final EditTextHelperImpl impl = (EditTextHelperImpl)helper.impl;
            inputConnection2 = inputConnection;
            if (!(inputConnection instanceof WrappedInputConnection)) {
                inputConnection2 = new WrappedInputConnection(editorInfo, inputConnection, (EditText)impl.editText);
            }
        }
        return (WrappedInputConnection)inputConnection2;
    }

    /**
     * Both outcomes are posted to the executor in `secondary` rather than run on the caller's
     * thread. A status of 0 delivers the typeface to the callback in `primary`; any other status
     * is passed unchanged to FailureTask.
     */
    public void deliverTypeface(final TypefaceResult result) {
        final CallbackExecutor executor = (CallbackExecutor)this.secondary;
        final ContextCallback callback = (ContextCallback)this.primary;
        final int status = result.status;
        if (status == 0) {
            final Typeface typeface = result.typeface;
            executor.execute(new CallbackRunnable((byte)4, callback, typeface, false));
            return;
        }
        executor.execute(new FailureTask(callback, status));
    }

    /**
     * Serves "read", "filesystem.readTextFile" and "filesystem.readFileBase64", always from offset
     * 0. maxBytes defaults to 1,048,576 and is capped at 3,000,000 for base64 and 1,048,576 for
     * text. truncated is true when the file's total size exceeds the bytes returned.
     */
    public JSONObject readFile(final String operation, final JSONObject jsonObject) throws IOException, JSONException {
        final FileSystemAccess fileSystemAccess = (FileSystemAccess)this.secondary;
        final String path = fileSystemAccess.resolve(CoroutineUtilsHelper.getFilePath(jsonObject), false).virtualPath;
        final boolean equals = operation.equals("filesystem.readFileBase64");
        final int maxBytes = CoroutineUtilsHelper.optPositiveInt(jsonObject, "maxBytes", 1048576, equals ? 3000000 : 1048576);
        JSONObject jsonObject2;
        if (equals) {
            final FileChunk chunk = fileSystemAccess.readRange(0L, maxBytes, path);
            jsonObject2 = new JSONObject().put("path", path).put("truncated", chunk.totalSize > chunk.bytes.length).put("contentsBase64", Base64.encodeToString(chunk.bytes, 2));
            jsonObject2.getClass();
        }
        else {
            final FileChunk chunk = fileSystemAccess.readRange(0L, maxBytes, path);
            final boolean truncated = chunk.totalSize > chunk.bytes.length;
            final byte[] bytes = chunk.bytes;
            // Any zero byte in the chunk classifies the file as binary. A NUL byte would be valid
            // UTF-8, so this check, not the decoder, is what rejects such files.
            for (int length = bytes.length, i = 0; i < length; ++i) {
                if (bytes[i] == 0) {
                    ErrorReporter.ioFailure("This is a binary file; use file transfer or base64 reads.");
                    return null;
                }
            }
            // UTF-8 never yields more characters than bytes, so a buffer the size of the byte
            // array always has room. For example, the 3 bytes of "€" decode to 1 char.
            final CharBuffer allocate = CharBuffer.allocate(bytes.length);
            // A truncated read may end inside a multi-byte character.
            if (Charsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes), allocate, !truncated).isError()) {
                ErrorReporter.ioFailure("This file is not UTF-8 text; use file transfer or base64 reads.");
                return null;
            }
            ((Buffer)allocate).flip();
            final String string = allocate.toString();
            string.getClass();
            jsonObject2 = new JSONObject().put("path", path).put("truncated", truncated).put("contents", string);
            jsonObject2.getClass();
        }
        return jsonObject2;
    }

    /**
     * Random-access base64 read for chunked downloads. offset defaults to 0, and length defaults
     * to 1,048,576 and is capped at 3,000,000. The caller feeds nextOffset back as the next offset
     * until eof is true, at which point nextOffset is JSON null.
     */
    public JSONObject readFileChunk(final JSONObject jsonObject) throws IOException, JSONException {
        final FileSystemAccess fileSystemAccess = (FileSystemAccess)this.secondary;
        final String path = fileSystemAccess.resolve(CoroutineUtilsHelper.getFilePath(jsonObject), false).virtualPath;
        final FileChunk chunk = fileSystemAccess.readRange(CoroutineUtilsHelper.optSafeLong(jsonObject, "offset", 0L), CoroutineUtilsHelper.optPositiveInt(jsonObject, "length", 1048576, 3000000), path);
        // For example, in a 2,500,000-byte file a chunk at offset 2,097,152 holding 402,848 bytes
        // reaches the size exactly, so eof is true. A chunk at 0 of 1,048,576 bytes gives
        // nextOffset 1,048,576.
        final boolean eof = chunk.offset + chunk.bytes.length >= chunk.totalSize;
        final JSONObject put = new JSONObject().put("path", path).put("bytesRead", chunk.bytes.length).put("contentsBase64", Base64.encodeToString(chunk.bytes, 2)).put("offset", chunk.offset).put("nextOffset", eof ? JSONObject.NULL : (chunk.offset + chunk.bytes.length)).put("size", chunk.totalSize).put("eof", eof);
        put.getClass();
        return put;
    }

    /**
     * Registration happens under the store's lock so two threads cannot both register the same
     * key. The first registration wins and a duplicate key throws.
     */
    public void registerSavedStateProvider(final String s, final StateProvider provider) {
        final SavedStateStore store = (SavedStateStore)this.primary;
        synchronized (store.lock) {
            if (!store.providers.containsKey(s)) {
                store.providers.put(s, provider);
                return;
            }
            throw new IllegalArgumentException("SavedStateProvider with the given key is already registered");
        }
    }

    /**
     * Refused once state saving is no longer allowed. The Recreator is created only on the first
     * call and kept in `secondary`, so repeated calls add to the same instance.
     */
    public void registerRecreator() {
        if (!((SavedStateStore)this.primary).isAllowingSavingState) {
            ErrorReporter.stateError("Can not perform this action after onSaveInstanceState");
            return;
        }
        Recreator recreator;
        if ((recreator = (Recreator)this.secondary) == null) {
            recreator = new Recreator(this);
        }
        this.secondary = recreator;
        try {
            // Only checks that a no-argument constructor exists. As the error text says, automatic
            // recreation needs it, so a class without one fails here at registration rather than
            // later.
            StateHandleAttacher.class.getDeclaredConstructor((Class<?>[])new Class[0]);
        }
        catch (final NoSuchMethodException detailMessage) {
            throw new IllegalArgumentException("Class " + StateHandleAttacher.class.getSimpleName() + " must have default constructor in order to be automatically recreated", detailMessage);
        }
        final Recreator current = (Recreator)this.secondary;
        if (current != null) {
            current.classNames.add(StateHandleAttacher.class.getName());
        }
    }

    /**
     * No-op when the state is unchanged. Otherwise it first unregisters any pending init callback
     * from the emoji registry under its write lock, so the registry stops calling back this
     * watcher.
     */
    public void setEnabledState(final boolean e) {
        final EmojiTextWatcher watcher = (EmojiTextWatcher)((EditTextHelperImpl)((EditTextHelper)this.secondary).impl).textWatcher;
        if (watcher.enabled != e) {
            if (watcher.initCallback != null) {
                final EmojiRegistry registry = EmojiRegistry.get();
                final InitCallback callback = watcher.initCallback;
                registry.getClass();
                Preconditions.checkNotNull("initCallback cannot be null", callback);
                final ReentrantReadWriteLock lock = registry.lock;
                lock.writeLock().lock();
                try {
                    registry.initCallbacks.remove(callback);
                }
                finally {
                    lock.writeLock().unlock();
                }
            }
            // Assigns and tests in one step. Only the enabling direction refreshes the text, using
            // the registry's current load state.
            if (watcher.enabled = e) {
                EmojiTextWatcher.updateText(watcher.editText, EmojiRegistry.get().loadState());
            }
        }
    }

    /**
     * Resolves the path again so the result carries the normalized virtual path, producing {"ok":
     * true, "path": ...}.
     */
    public JSONObject pathResult(String r) throws JSONException {
        final JSONObject put = new JSONObject().put("ok", true);
        final FileSystemAccess fileSystemAccess = (FileSystemAccess)this.secondary;
        r = fileSystemAccess.resolve(r, false).virtualPath;
        return put.put("path", r);
    }

    /**
     * Serves "write", "filesystem.writeTextFile" and "filesystem.writeFileBase64". The payload key
     * is "content" for "write", "contents" for writeTextFile and "contentsBase64" for the base64
     * form. The whole payload is written in one stream call.
     */
    public JSONObject writeFile(final String s, final JSONObject jsonObject) throws IOException, JSONException {
        final String path = CoroutineUtilsHelper.getFilePath(jsonObject);
        byte[] array;
        if (s.equals("filesystem.writeFileBase64")) {
            array = decodeBase64Contents(jsonObject);
        }
        else {
            String m;
            if (s.equals("write")) {
                m = "content";
            }
            else {
                m = "contents";
            }
            // The limit applies to the UTF-8 bytes, not the character count. For example,
            // 1,000,001 three-byte characters make 3,000,003 bytes and are rejected.
            array = CoroutineUtilsHelper.optString(m, jsonObject).getBytes(Charsets.UTF_8);
            array.getClass();
        }
        if (array.length > 3000000) {
            ErrorReporter.argumentError("File payload exceeds the file chunk limit.");
            return null;
        }
        // "write" with replace_all=false appends instead of replacing.
        final boolean append = s.equals("write") && !jsonObject.optBoolean("replace_all", jsonObject.optBoolean("replaceAll", true));
        final FileSystemAccess fileSystemAccess = (FileSystemAccess)this.secondary;
        // Parent directories are created by default only for "write". The other two operations
        // create them only when createDirectories is true.
        final boolean optBoolean = jsonObject.optBoolean("createDirectories", s.equals("write"));
        if (array.length > 3000000) {
            ErrorReporter.argumentError("File payload exceeds the file chunk limit.");
            return null;
        }
        final ResourcePath target = fileSystemAccess.resolve(path, true);
        if (optBoolean) {
            fileSystemAccess.createParentDirectories(target);
        }
        // Access is confirmed immediately before the stream is opened, after any directory
        // creation.
        fileSystemAccess.ensureAccess();
        // When append is false the stream replaces existing contents; when true it adds to the
        // end. Either way the file is created if it does not exist.
        final FileOutputStream fileOutputStream = new FileOutputStream(target.file, append);
        try {
            fileOutputStream.write(array);
        }
        catch (final Throwable t) {
            // closeFinally closes the stream while keeping the write failure as the exception that
            // propagates.
            CloseableKt.closeFinally(fileOutputStream, t);
            throw t;
        }
        fileOutputStream.close();
        final JSONObject result = this.pathResult(path).put("bytesWritten", array.length);
        result.getClass();
        return result;
    }

    /**
     * Chunked upload. Chunks must arrive at offsets that never leave a hole. For example, with a
     * 1,000-byte file, a chunk at 1,000 appends, a chunk at 500 overwrites from byte 500 and a
     * chunk at 1,001 is rejected. Only a chunk at offset 0 may ask for truncation.
     */
    public JSONObject writeFileChunk(final JSONObject jsonObject) throws IOException, JSONException {
        final String s = CoroutineUtilsHelper.getFilePath(jsonObject);
        final byte[] contents = decodeBase64Contents(jsonObject);
        final long offset = CoroutineUtilsHelper.optSafeLong(jsonObject, "offset", 0L);
        final FileSystemAccess fileSystemAccess = (FileSystemAccess)this.secondary;
        final boolean truncate = jsonObject.optBoolean("truncate", false);
        final boolean optBoolean = jsonObject.optBoolean("createDirectories", false);
        if (contents.length > 3000000) {
            ErrorReporter.argumentError("File payload exceeds the file chunk limit.");
            return null;
        }
        // Written as a subtraction so that the end position offset + length cannot overflow a long
        // while it is being checked.
        if (offset < 0L || offset > 9223372036854775807L - contents.length) {
            ErrorReporter.argumentError("Invalid file offset.");
            return null;
        }
        if (truncate && offset != 0L) {
            ErrorReporter.argumentError("Only the first file chunk can truncate a file.");
            return null;
        }
        final ResourcePath target = fileSystemAccess.resolve(s, true);
        final File file = target.file;
        // File.length returns 0 for a missing file, so a new file accepts only offset 0.
        if (offset > file.length()) {
            ErrorReporter.argumentError("File chunks must not leave a gap.");
            return null;
        }
        if (optBoolean) {
            fileSystemAccess.createParentDirectories(target);
        }
        fileSystemAccess.ensureAccess();
        // Mode "rw" creates the file if it is absent.
        final RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
        long length;
        try {
            // Checked again against the opened file, because the file may have changed since the
            // earlier length check.
            if (offset > randomAccessFile.length()) {
                throw new IllegalArgumentException("File chunks must not leave a gap.");
            }
            // Truncation happens before the seek and write, so a truncating first chunk leaves a
            // file exactly as long as that chunk.
            if (truncate) {
                randomAccessFile.setLength(0L);
            }
            randomAccessFile.seek(offset);
            randomAccessFile.write(contents);
            // The reported size is the file length after the write. It can exceed nextOffset when
            // a chunk overwrites the middle of a longer file.
            length = randomAccessFile.length();
        }
        catch (final Throwable t) {
            CloseableKt.closeFinally(randomAccessFile, t);
            throw t;
        }
        randomAccessFile.close();
        final JSONObject result = this.pathResult(s).put("bytesWritten", contents.length).put("offset", offset).put("nextOffset", offset + contents.length).put("size", length);
        result.getClass();
        return result;
    }

    /**
     * Copies both maps under their own monitors and then iterates the copies. Callbacks therefore
     * run without the locks held, and concurrent changes to the maps cannot disturb the iteration.
     * With `all` false, only entries whose Boolean value is true are handled.
     */
    public void notifyListeners(final boolean all, final Status status) {
        final Map pending = (Map)this.primary;
        HashMap pendingCopy;
        synchronized (pending) {
            pendingCopy = new HashMap<>(pending);
        }
        final Map sources = (Map)this.secondary;
        HashMap sourcesCopy;
        synchronized (sources) {
            sourcesCopy = new HashMap<>(sources);
        }
        for (final Map.Entry entry : (Set<Map.Entry>)pendingCopy.entrySet()) {
            if (!all && !(Boolean)entry.getValue()) {
                continue;
            }
            entry.getKey().getClass();
            FailFast.unexpected();
            return;
        }
        for (final Map.Entry entry : (Set<Map.Entry>)sourcesCopy.entrySet()) {
            if (!all && !(Boolean)entry.getValue()) {
                continue;
            }
            ((PendingResultHolder)entry.getKey()).setException(new StatusException(status));
        }
    }

    /**
     * Kind 9 helper. String.valueOf turns a null value into "null", and the builder is presized to
     * the exact result length. For example, ("id", 7) adds "id=7".
     */
    public void addParameter(final String s, final Object o) {
        final String value = String.valueOf(o);
        ((ArrayList)this.primary).add(new StringBuilder(s.length() + 1 + value.length()).append(s).append("=").append(value).toString());
    }

    @Override
    public void accept(final Object o, final Object o2) {
        try {
            final MessagingClient client = (MessagingClient)this.primary;
            final PendingResultHolder completion = (PendingResultHolder)o2;
            final com.google.android.gms.common.internal.BaseGmsClient gmsClient = (MessagingGmsClient)o;
            final ResultReceiverBinder receiver = new ResultReceiverBinder(client, completion);
            final Context context = client.context;
            int versionCode = 0;
            try {
                final PackageContext packageContext = PackageInfoSource.forContext(context);
                final String packageName = context.getPackageName();
                // The version code comes from this app's own package info.
                versionCode = packageContext.context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            }
            catch (final PackageManager.NameNotFoundException ex) {
                // An unknown package reports version 0.
            }
            // The version is written into the shared request object before it is parceled, so it
            // is carried in the transaction.
            final MessageRequest request = (MessageRequest)this.secondary;
            request.clientVersion = versionCode;
            final MessagingServiceProxy service = (MessagingServiceProxy)gmsClient.h();
            final ConnectionConfig config = new ConnectionConfig(-1, -1, 0, true);
            final Parcelable.Creator<ConnectionOptions> creator = ConnectionOptions.CREATOR;
            final ConnectionOptions options = new ConnectionOptions(config, false);
            options.optional = false;
            final boolean optional = options.optional;
            // Sends a copy of the options with the second constructor flag set to true, keeping
            // the same config and optional value.
            final ConnectionOptions copy = new ConnectionOptions(options.config, true);
            copy.optional = optional;
            final Parcel obtain = Parcel.obtain();
            obtain.writeInterfaceToken("com.google.android.gms.cloudmessaging.internal.ICloudMessagingService");
            final int flags = Defaults.DEFAULT_FLAGS;
            obtain.writeStrongBinder(receiver);
            // The 1 written before each parcelable marks it as present, as AIDL-style parcels
            // expect before a non-null parcelable.
            obtain.writeInt(1);
            request.writeToParcel(obtain, 0);
            obtain.writeInt(1);
            copy.writeToParcel(obtain, 0);
            final Parcel obtain2 = Parcel.obtain();
            try {
                // The parcels are recycled in finally, so they go back to the pool even when the
                // transaction or readException throws.
                service.remote.transact(1, obtain, obtain2, 0);
                obtain2.readException();
            }
            finally {
                obtain.recycle();
                obtain2.recycle();
            }
        }
        catch (final Throwable thrown) {
            // Any failure, including checked ones, escapes through this interface method without
            // being declared.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Requires from, to, sha256, size and an expected object, then leaves the actual move and
     * verification to FileSystemAccess.commit. The response echoes both paths in resolved virtual
     * form.
     */
    public JSONObject commitFile(final JSONObject jsonObject) throws IOException, JSONException {
        final FileSystemAccess fileSystemAccess = (FileSystemAccess)this.secondary;
        final String from = CoroutineUtilsHelper.optNonEmptyString("from", jsonObject);
        final String to = CoroutineUtilsHelper.optNonEmptyString("to", jsonObject);
        final String sha256 = CoroutineUtilsHelper.optNonEmptyString("sha256", jsonObject);
        if (!jsonObject.has("size")) {
            ErrorReporter.argumentError("size is required.");
            return null;
        }
        final long size = CoroutineUtilsHelper.optSafeLong(jsonObject, "size", 0L);
        final String fromPath = fileSystemAccess.resolve(from, false).virtualPath;
        final String toPath = fileSystemAccess.resolve(to, false).virtualPath;
        final Object opt = jsonObject.opt("expected");
        if (opt instanceof JSONObject) {
            final JSONObject jsonObject2 = (JSONObject)opt;
            final Iterator keys = jsonObject2.keys();
            keys.getClass();
            // The JSON keys are gathered into a set, so the comparisons below require an exact key
            // set. Extra keys are rejected, and order does not matter.
            final Iterator iterator = new IterableWrapper(keys, (byte)1).iterator();
            Set keySet;
            if (!iterator.hasNext()) {
                keySet = SetsKt.emptySet();
            }
            else {
                final Object next = iterator.next();
                if (!iterator.hasNext()) {
                    keySet = SetsKt.setOf(next);
                }
                else {
                    final LinkedHashSet set = new LinkedHashSet();
                    set.add(next);
                    while (iterator.hasNext()) {
                        set.add(iterator.next());
                    }
                    keySet = set;
                }
            }
            Object expected;
            // For example, {"absent": true} is accepted. {"absent": false} and {"absent": true,
            // "size": 1} are both rejected.
            if (keySet.equals(SetsKt.setOf("absent")) && Intrinsics.areEqual(jsonObject2.opt("absent"), Boolean.TRUE)) {
                expected = ExpectedAbsent.INSTANCE;
            }
            else {
                // The expected form requires exactly the keys sha256 and size, with sha256 a
                // string; size is read with 0 as its fallback.
                if (!keySet.equals(SetsKt.setOf(new String[] { "sha256", "size" })) || !(jsonObject2.opt("sha256") instanceof String)) {
                    ErrorReporter.argumentError("expected must be { absent: true } or { sha256, size }.");
                    return null;
                }
                expected = new ExpectedFile(CoroutineUtilsHelper.optSafeLong(jsonObject2, "size", 0L), Objects.requireNonNull(jsonObject2.getString("sha256")));
            }
            fileSystemAccess.commit(fromPath, toPath, size, sha256, expected);
            final JSONObject put = new JSONObject().put("ok", true).put("from", fromPath).put("to", toPath);
            put.getClass();
            return put;
        }
        ErrorReporter.argumentError("expected must be an object.");
        return null;
    }

    @Override
    public void onResponse(final Call request, final HttpResponse response) {
        StreamExchange exchange;
        try {
            exchange = ((ControlMessageSource)this.primary).checkResponse(response);
        }
        catch (final IOException ex) {
            ControlMessageSource.fail((ControlMessageSource)this.primary, ex, response, 4);
            HttpUtil.closeQuietly(response);
            final ResponseContent body = response.body;
            if (body != null) {
                final BufferedSource source = body.source();
                if (source != null) {
                    HttpUtil.closeQuietly(source);
                }
            }
            final ResponseContent body2 = response.body;
            if (body2 != null) {
                final ContentStream stream = body2.byteStream();
                if (stream != null) {
                    HttpUtil.closeQuietly(stream);
                }
            }
            return;
        }
        final HeaderList headers = response.headers;
        final int size = headers.size();
        boolean permessageDeflate = false;
        boolean clientNoContextTakeover = false;
        boolean serverNoContextTakeover = false;
        boolean unknownValues = false;
        Integer clientMaxWindowBits = null;
        Integer serverMaxWindowBits = null;
        // Every Sec-WebSocket-Extensions header is scanned, matching the name case-insensitively.
        // Any extension other than permessage-deflate sets unknownValues.
        for (int i = 0; i < size; ++i) {
            if (LiveBrowserHelpers.headerName(headers, i).equalsIgnoreCase("Sec-WebSocket-Extensions")) {
                final String s = LiveBrowserHelpers.headerValue(headers, i);
                int pos = 0;
                while (pos < s.length()) {
                    // extensionEnd bounds the current comma-separated extension, and nameEnd stops
                    // at its first ';' or at that bound.
                    final int extensionEnd = HttpUtil.delimiterOffsetToEnd(s, ',', pos, 0, 4);
                    final int nameEnd = HttpUtil.delimiterOffset(s, ';', pos, extensionEnd);
                    final int nameStart = HttpUtil.firstNonWhitespace(pos, s, nameEnd);
                    final String name = s.substring(nameStart, HttpUtil.lastNonWhitespaceEnd(nameStart, s, nameEnd));
                    // Skips the ';' after the name, so the parameter loop starts at the first
                    // parameter.
                    pos = nameEnd + 1;
                    if (name.equalsIgnoreCase("permessage-deflate")) {
                        // Offering permessage-deflate twice counts as unknown.
                        if (permessageDeflate) {
                            unknownValues = true;
                        }
                        while (pos < extensionEnd) {
                            final int paramEnd = HttpUtil.delimiterOffset(s, ';', pos, extensionEnd);
                            int equalsPos = HttpUtil.delimiterOffset(s, '=', pos, paramEnd);
                            final int keyStart = HttpUtil.firstNonWhitespace(pos, s, equalsPos);
                            final String key = s.substring(keyStart, HttpUtil.lastNonWhitespaceEnd(keyStart, s, equalsPos));
                            String value;
                            // A parameter without '=' gets a null value.
                            if (equalsPos < paramEnd) {
                                ++equalsPos;
                                final int valueStart = HttpUtil.firstNonWhitespace(equalsPos, s, paramEnd);
                                value = s.substring(valueStart, HttpUtil.lastNonWhitespaceEnd(valueStart, s, paramEnd));
                                // Unquote the value.
                                if (value.length() >= 2 && StringsKt.startsWith(value, "\"", false) && StringsKt.endsWith(value, "\"", false)) {
                                    value = value.substring(1, value.length() - 1);
                                }
                            }
                            else {
                                value = null;
                            }
                            pos = paramEnd + 1;
                            if (key.equalsIgnoreCase("client_max_window_bits")) {
                                if (clientMaxWindowBits != null) {
                                    unknownValues = true;
                                }
                                if (value != null) {
                                    clientMaxWindowBits = StringsKt.toIntOrNull(value, 10);
                                }
                                else {
                                    clientMaxWindowBits = null;
                                }
                                // A missing or non-numeric window-bits value falls through to the
                                // unknownValues line below, as does a repeated key.
                                if (clientMaxWindowBits != null) {
                                    continue;
                                }
                            }
                            else if (key.equalsIgnoreCase("client_no_context_takeover")) {
                                if (clientNoContextTakeover) {
                                    unknownValues = true;
                                }
                                // The no-context-takeover flags must not carry a value. For
                                // example, "server_no_context_takeover=1" marks the response as
                                // unknown.
                                if (value != null) {
                                    unknownValues = true;
                                }
                                clientNoContextTakeover = true;
                                continue;
                            }
                            else if (key.equalsIgnoreCase("server_max_window_bits")) {
                                if (serverMaxWindowBits != null) {
                                    unknownValues = true;
                                }
                                if (value != null) {
                                    serverMaxWindowBits = StringsKt.toIntOrNull(value, 10);
                                }
                                else {
                                    serverMaxWindowBits = null;
                                }
                                if (serverMaxWindowBits != null) {
                                    continue;
                                }
                            }
                            else if (key.equalsIgnoreCase("server_no_context_takeover")) {
                                if (serverNoContextTakeover) {
                                    unknownValues = true;
                                }
                                if (value != null) {
                                    unknownValues = true;
                                }
                                serverNoContextTakeover = true;
                                continue;
                            }
                            // Reached for any parameter not accepted above.
                            unknownValues = true;
                        }
                        permessageDeflate = true;
                    }
                    else {
                        unknownValues = true;
                    }
                }
            }
        }
        // Stored on the source before the check below, because the writer and reader setup later
        // in this method read it back.
        final DeflateNegotiation negotiation = new DeflateNegotiation(permessageDeflate, clientMaxWindowBits, clientNoContextTakeover, serverMaxWindowBits, serverNoContextTakeover, unknownValues);
        ((ControlMessageSource)this.primary).negotiation = negotiation;
        checkNegotiation: {
            // Acceptable only with no unknown values, no client_max_window_bits and a
            // server_max_window_bits that is absent or between 8 and 15. For example,
            // "permessage-deflate; client_no_context_takeover; server_max_window_bits=10" passes,
            // while "server_max_window_bits=\"16\"" (unquoted to 16) or any client_max_window_bits
            // closes the socket with code 1010.
            if (!unknownValues && clientMaxWindowBits == null) {
                if (serverMaxWindowBits == null) {
                    break checkNegotiation;
                }
                final int intValue = serverMaxWindowBits;
                if (8 <= intValue && intValue < 16) {
                    break checkNegotiation;
                }
            }
            final ControlMessageSource webSocket = (ControlMessageSource)this.primary;
            synchronized (webSocket) {
                // Queued outgoing messages are dropped before the close is requested, both under
                // the source's lock.
                webSocket.pendingQueue.clear();
                webSocket.close(1010, "unexpected Sec-WebSocket-Extensions in response header");
            }
        }
        // Uses the redacted form of the URL, so the name that labels the socket and its ping task
        // leaves out the URL's credentials and query.
        final String name = ClientIdentity.name + " WebSocket " + ((HttpUrl)((HttpRequest)this.secondary).url).redact();
        final ControlMessageSource controlMessageSource = (ControlMessageSource)this.primary;
        final ExchangeStreams streams = new ExchangeStreams(exchange);
        final DeflateNegotiation current = controlMessageSource.negotiation;
        current.getClass();
        // The writer and its task are set up under the source's lock, which the source also uses
        // when it queues outgoing messages.
        synchronized (controlMessageSource) {
            controlMessageSource.name = name;
            controlMessageSource.streams = streams;
            controlMessageSource.writer = new FrameWriter((FrameSink)streams.sink, controlMessageSource.random, current.enabled, current.clientNoContextTakeover, controlMessageSource.minimumDeflateSize);
            controlMessageSource.writerTask = new WriterTask(controlMessageSource);
            final long pingInterval = controlMessageSource.pingIntervalMillis;
            // A ping interval of 0 disables pings. Otherwise the first ping is scheduled one
            // interval from now.
            if (pingInterval != 0L) {
                final long nanos = TimeUnit.MILLISECONDS.toNanos(pingInterval);
                final TaskScheduler taskQueue = controlMessageSource.taskQueue;
                final String taskName = name.concat(" ping");
                final PingTask pingTask = new PingTask(controlMessageSource, nanos, (byte)1);
                taskQueue.schedule(new NamedTask(taskName, pingTask), nanos);
            }
            // Flushes messages that were queued before the connection opened.
            if (!controlMessageSource.pendingQueue.isEmpty()) {
                controlMessageSource.runWriter();
            }
        }
        controlMessageSource.reader = new FrameReader((BufferedSource)streams.source, controlMessageSource, current.enabled, current.serverNoContextTakeover);
        final ControlMessageSource controlMessageSource2 = (ControlMessageSource)this.primary;
        try {
            // The loop runs until the source records a received close code; -1 means none has
            // arrived yet.
            controlMessageSource2.listener.onOpen(controlMessageSource2, response);
            // Process frames until a close frame arrives.
            while (controlMessageSource2.receivedCloseCode == -1) {
                final FrameReader reader = controlMessageSource2.reader;
                reader.getClass();
                reader.processNextFrame();
            }
        }
        catch (final Exception e) {
            // An exception while reading is reported through fail, and finishReader runs in all
            // cases.
            ControlMessageSource.fail(controlMessageSource2, e, null, 6);
        }
        finally {
            controlMessageSource2.finishReader();
        }
    }

    /**
     * Each restored bundle can be consumed once: the key is removed after reading, so a second
     * call for the same key returns null. When the last key is consumed, the whole restored state
     * is released. Calling before restoration reports a state error.
     */
    public Bundle consumeRestoredState(final String str) {
        final SavedStateStore store = (SavedStateStore)this.primary;
        if (store.isRestored) {
            final Bundle f = store.restoredState;
            Object o = null;
            if (f == null) {
                return null;
            }
            if (f.containsKey(str)) {
                o = CertificateCleaner.getBundle(str, f);
            }
            f.remove(str);
            if (f.isEmpty()) {
                store.restoredState = null;
            }
            return (Bundle)o;
        }
        ErrorReporter.stateError("You can 'consumeRestoredStateForKey' only after the corresponding component has moved to the 'CREATED' state");
        return null;
    }

    /**
     * Creates a .docx, .xlsx, .pptx or .pdf file of at most 67,108,864 bytes (64 MiB) in an
     * existing real directory. A name that already holds identical bytes returns success without
     * writing, so a repeated request is harmless. A name that holds different bytes is refused.
     */
    public JSONObject createNativeFile(final JSONObject jsonObject) throws IOException, NoSuchAlgorithmException, JSONException {
        final String m = CoroutineUtilsHelper.optString("contentsBase64", jsonObject);
        // 89,478,488 is the base64 length of 67,108,864 bytes (ceil(67,108,864 / 3) × 4), so
        // oversized text is rejected before decoding. Re-encoding below rejects non-canonical
        // base64, as in decodeBase64Contents.
        if (m.length() > 89478488) {
            ErrorReporter.argumentError("The native file exceeds the local editor size limit.");
            return null;
        }
        final byte[] decode = Base64.decode(m, 2);
        if (decode.length > 67108864L || !Intrinsics.areEqual(Base64.encodeToString(decode, 2), m)) {
            ErrorReporter.argumentError("Invalid native file payload.");
            return null;
        }
        final FileSystemAccess fileSystemAccess = (FileSystemAccess)this.secondary;
        final String operationId = CoroutineUtilsHelper.optNonEmptyString("operationId", jsonObject);
        final String path = CoroutineUtilsHelper.getFilePath(jsonObject);
        final String name = CoroutineUtilsHelper.optNonEmptyString("name", jsonObject);
        // matches() requires the whole ID to be 16 to 128 hex digits or dashes. For example, a
        // 36-character UUID string passes.
        if (!Pattern.compile("[0-9a-fA-F-]{16,128}").matcher(operationId).matches()) {
            ErrorReporter.argumentError("The native file operation ID is invalid.");
            return null;
        }
        final String string = StringsKt.trim(name).toString();
        // The trimmed name must be a single path component: not empty, not "." or "..", and
        // without slashes, backslashes or NUL.
        if (string.length() <= 0 || string.equals(".") || string.equals("..") || StringsKt.contains(string, '/', false) || StringsKt.contains(string, '\\', false) || StringsKt.contains(string, '\0', false)) {
            ErrorReporter.argumentError("Native file names must contain one file name only.");
            return null;
        }
        final String s = "docx";
        final String s2 = "pptx";
        final String s3 = "xlsx";
        final String s4 = "pdf";
        // A name without a dot yields an empty extension and is rejected. The comparison ignores
        // case, so "Report.PDF" passes, and only the last extension counts, so "a.tar.pdf" also
        // passes.
        if (!SetsKt.setOf(new String[] { s, s3, s2, s4 }).contains(StringsKt.substringAfterLast(string, '.', "").toLowerCase(Locale.ROOT))) {
            ErrorReporter.argumentError("Only .docx, .xlsx, .pptx, and .pdf files can be created here.");
            return null;
        }
        // An empty payload is rejected here.
        if (decode.length == 0 || decode.length > 67108864L) {
            ErrorReporter.argumentError("The native file exceeds the local editor size limit.");
            return null;
        }
        final ResourcePath directory = fileSystemAccess.resolve(path, true);
        final String virtualPath = directory.virtualPath;
        final File file = directory.file;
        // The directory must exist and must not be reached through a link, which the
        // canonical-versus-absolute comparison detects.
        if (!file.isDirectory() || !Intrinsics.areEqual(file.getCanonicalFile(), file.getAbsoluteFile())) {
            ErrorReporter.argumentError("Native files can only be created in a real directory.");
            return null;
        }
        // Trailing slashes are trimmed first, so a directory given as "/user-phone/" still yields
        // a single separator.
        final ResourcePath target = fileSystemAccess.resolve(StringsKt.trimEnd(virtualPath, '/') + "/" + string, true);
        final String virtualPath2 = target.virtualPath;
        final File existing = target.file;
        final byte[] digest = MessageDigest.getInstance("SHA-256").digest(decode);
        digest.getClass();
        // The digest is joined into one string with no separators, using the per-byte formatter.
        final String sha256 = ArraysKt.joinToString(digest, "", "", "", -1, "...", new ByteFormatter((byte)8));
        if (existing.exists()) {
            // An existing link or directory at the target is never overwritten or compared.
            if (!existing.isFile() || FileStore.isSymbolicLink(existing)) {
                ErrorReporter.argumentError("A non-file already exists at that path.");
                return null;
            }
            final String existingSha256 = FileSystemAccess.sha256Of(existing);
            if (!existingSha256.equals(sha256)) {
                ErrorReporter.argumentError("A file with that name already exists.");
                return null;
            }
            final JSONObject put = new JSONObject().put("ok", true).put("operationId", operationId).put("path", virtualPath2).put("sha256", existingSha256).put("bytesWritten", existing.length());
            put.getClass();
            return put;
        }
        else {
            // Write to a staging file first, then commit it to the target path.
            final String parent = StringsKt.trimEnd(virtualPath, '/');
            // The staging file sits in the same directory as the target, so the commit moves a
            // file within one directory.
            final ResourcePath staging = fileSystemAccess.resolve(parent + "/" + FileNames.stagingName(string), true);
            final File stagingFile = staging.file;
            FileOutputStream fileOutputStream;
            try {
                // If the stream cannot be opened, the staging file is removed before the error
                // propagates.
                fileOutputStream = new FileOutputStream(stagingFile, false);
            }
            catch (final Throwable t) {
                stagingFile.delete();
                throw t;
            }
            try {
                fileOutputStream.write(decode);
                // Forcing the bytes to storage before the commit means the committed file is never
                // only partly written on disk.
                fileOutputStream.getFD().sync();
            }
            catch (final Throwable t) {
                try {
                    CloseableKt.closeFinally(fileOutputStream, t);
                    throw t;
                }
                finally {
                    stagingFile.delete();
                }
            }
            try {
                fileOutputStream.close();
                // Commits with ExpectedAbsent as the expectation for the target, along with the
                // length and digest of the bytes just written.
                fileSystemAccess.commit(staging.virtualPath, virtualPath2, decode.length, sha256, ExpectedAbsent.INSTANCE);
                final JSONObject put2 = new JSONObject().put("ok", true).put("operationId", operationId).put("path", virtualPath2).put("sha256", sha256).put("bytesWritten", decode.length);
                put2.getClass();
                return put2;
            }
            finally {
                // Runs on every path after a successful open. File.delete simply returns false
                // when the staging file is already gone.
                stagingFile.delete();
            }
        }
    }

    @Override
    public void onFailure(final Call request, final IOException ex) {
        ControlMessageSource.fail((ControlMessageSource)this.primary, ex, null, 6);
    }

    /**
     * Forwards the event to the parent fragment's manager first, marking it as recursive, so
     * listeners registered on ancestor managers see the event for child fragments.
     */
    public void dispatchFragmentAttached(final FragmentNode fragment, final boolean onlyRecursive) {
        final FragmentNode parent = ((FragmentManagerCore)this.primary).parent;
        if (parent != null) {
            parent.parentManager().lifecycleDispatcher.dispatchFragmentAttached(fragment, true);
        }
        final Iterator iterator = ((CopyOnWriteArrayList)this.secondary).iterator();
        iterator.getClass();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            else {
                FailFast.unexpected();
            }
        }
    }

    /**
     * Same parent-first forwarding as dispatchFragmentAttached, for the pre-create event.
     */
    public void dispatchFragmentPreCreated(final FragmentNode fragment, final boolean onlyRecursive) {
        final FragmentManagerCore primary = (FragmentManagerCore)this.primary;
        final HostContext context = primary.host.context;
        final FragmentNode parent = primary.parent;
        if (parent != null) {
            parent.parentManager().lifecycleDispatcher.dispatchFragmentPreCreated(fragment, true);
        }
        final Iterator iterator = ((CopyOnWriteArrayList)this.secondary).iterator();
        iterator.getClass();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            else {
                FailFast.unexpected();
            }
        }
    }

    /**
     * Same parent-first forwarding, for the create event.
     */
    public void dispatchFragmentCreated(final FragmentNode fragment, final boolean onlyRecursive) {
        final FragmentNode parent = ((FragmentManagerCore)this.primary).parent;
        if (parent != null) {
            parent.parentManager().lifecycleDispatcher.dispatchFragmentCreated(fragment, true);
        }
        final Iterator iterator = ((CopyOnWriteArrayList)this.secondary).iterator();
        iterator.getClass();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            else {
                FailFast.unexpected();
            }
        }
    }

    /**
     * Same parent-first forwarding, for the activity-created event.
     */
    public void dispatchFragmentActivityCreated(final FragmentNode fragment, final boolean onlyRecursive) {
        final FragmentNode parent = ((FragmentManagerCore)this.primary).parent;
        if (parent != null) {
            parent.parentManager().lifecycleDispatcher.dispatchFragmentActivityCreated(fragment, true);
        }
        final Iterator iterator = ((CopyOnWriteArrayList)this.secondary).iterator();
        iterator.getClass();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            else {
                FailFast.unexpected();
            }
        }
    }

    /**
     * Same parent-first forwarding, for the view-created event.
     */
    public void dispatchFragmentViewCreated(final FragmentNode fragment, final boolean onlyRecursive) {
        final FragmentNode parent = ((FragmentManagerCore)this.primary).parent;
        if (parent != null) {
            parent.parentManager().lifecycleDispatcher.dispatchFragmentViewCreated(fragment, true);
        }
        final Iterator iterator = ((CopyOnWriteArrayList)this.secondary).iterator();
        iterator.getClass();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            else {
                FailFast.unexpected();
            }
        }
    }

    /**
     * Same parent-first forwarding, for the start event.
     */
    public void dispatchFragmentStarted(final FragmentNode fragment, final boolean onlyRecursive) {
        final FragmentNode parent = ((FragmentManagerCore)this.primary).parent;
        if (parent != null) {
            parent.parentManager().lifecycleDispatcher.dispatchFragmentStarted(fragment, true);
        }
        final Iterator iterator = ((CopyOnWriteArrayList)this.secondary).iterator();
        iterator.getClass();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            else {
                FailFast.unexpected();
            }
        }
    }

    /**
     * Same parent-first forwarding, for the pre-resume event.
     */
    public void dispatchFragmentPreResumed(final FragmentNode fragment, final boolean onlyRecursive) {
        final FragmentManagerCore primary = (FragmentManagerCore)this.primary;
        final HostContext context = primary.host.context;
        final FragmentNode parent = primary.parent;
        if (parent != null) {
            parent.parentManager().lifecycleDispatcher.dispatchFragmentPreResumed(fragment, true);
        }
        final Iterator iterator = ((CopyOnWriteArrayList)this.secondary).iterator();
        iterator.getClass();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            else {
                FailFast.unexpected();
            }
        }
    }

    /**
     * Same parent-first forwarding, for the resume event.
     */
    public void dispatchFragmentResumed(final FragmentNode fragment, final boolean onlyRecursive) {
        final FragmentNode parent = ((FragmentManagerCore)this.primary).parent;
        if (parent != null) {
            parent.parentManager().lifecycleDispatcher.dispatchFragmentResumed(fragment, true);
        }
        final Iterator iterator = ((CopyOnWriteArrayList)this.secondary).iterator();
        iterator.getClass();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            else {
                FailFast.unexpected();
            }
        }
    }

    /**
     * Same parent-first forwarding, for the pause event.
     */
    public void dispatchFragmentPaused(final FragmentNode fragment, final boolean onlyRecursive) {
        final FragmentNode parent = ((FragmentManagerCore)this.primary).parent;
        if (parent != null) {
            parent.parentManager().lifecycleDispatcher.dispatchFragmentPaused(fragment, true);
        }
        final Iterator iterator = ((CopyOnWriteArrayList)this.secondary).iterator();
        iterator.getClass();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            else {
                FailFast.unexpected();
            }
        }
    }

    /**
     * Same parent-first forwarding, passing the same state bundle up the chain.
     */
    public void dispatchFragmentSaveInstanceState(final FragmentNode fragment, final Bundle bundle, final boolean onlyRecursive) {
        final FragmentNode parent = ((FragmentManagerCore)this.primary).parent;
        if (parent != null) {
            parent.parentManager().lifecycleDispatcher.dispatchFragmentSaveInstanceState(fragment, bundle, true);
        }
        final Iterator iterator = ((CopyOnWriteArrayList)this.secondary).iterator();
        iterator.getClass();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            else {
                FailFast.unexpected();
            }
        }
    }

    /**
     * Same parent-first forwarding, for the stop event.
     */
    public void dispatchFragmentStopped(final FragmentNode fragment, final boolean onlyRecursive) {
        final FragmentNode parent = ((FragmentManagerCore)this.primary).parent;
        if (parent != null) {
            parent.parentManager().lifecycleDispatcher.dispatchFragmentStopped(fragment, true);
        }
        final Iterator iterator = ((CopyOnWriteArrayList)this.secondary).iterator();
        iterator.getClass();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            else {
                FailFast.unexpected();
            }
        }
    }

    /**
     * Same parent-first forwarding, for the view-destroyed event.
     */
    public void dispatchFragmentViewDestroyed(final FragmentNode fragment, final boolean onlyRecursive) {
        final FragmentNode parent = ((FragmentManagerCore)this.primary).parent;
        if (parent != null) {
            parent.parentManager().lifecycleDispatcher.dispatchFragmentViewDestroyed(fragment, true);
        }
        final Iterator iterator = ((CopyOnWriteArrayList)this.secondary).iterator();
        iterator.getClass();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            else {
                FailFast.unexpected();
            }
        }
    }

    /**
     * Same parent-first forwarding, for the destroy event.
     */
    public void dispatchFragmentDestroyed(final FragmentNode fragment, final boolean onlyRecursive) {
        final FragmentNode parent = ((FragmentManagerCore)this.primary).parent;
        if (parent != null) {
            parent.parentManager().lifecycleDispatcher.dispatchFragmentDestroyed(fragment, true);
        }
        final Iterator iterator = ((CopyOnWriteArrayList)this.secondary).iterator();
        iterator.getClass();
        if (iterator.hasNext()) {
            if (iterator.next() == null) {
                if (onlyRecursive) {
                    throw null;
                }
                throw null;
            }
            else {
                FailFast.unexpected();
            }
        }
    }

    @Override
    public String toString() {
        final byte kind = this.kind;
        // Despite its name, this local holds `primary`.
        final Object secondary = this.primary;
        switch (kind) {
            case 9: {
                final StringBuilder sb = new StringBuilder(100);
                sb.append(this.secondary.getClass().getSimpleName());
                sb.append('{');
                final ArrayList list = (ArrayList)secondary;
                for (int size = list.size(), i = 0; i < size; ++i) {
                    sb.append((String)list.get(i));
                    if (i < size - 1) {
                        sb.append(", ");
                    }
                }
                sb.append('}');
                return sb.toString();
            }
            case 8: {
                final StringBuilder sb2 = new StringBuilder(128);
                sb2.append("LoaderManager{");
                sb2.append(Integer.toHexString(System.identityHashCode(this)));
                sb2.append(" in ");
                final LoaderOwner owner = (LoaderOwner)secondary;
                String s;
                String substring;
                // Anonymous classes have an empty simple name, so the full class name is used
                // instead, cut after its last '.' (code 46).
                if ((s = owner.getClass().getSimpleName()).length() <= 0) {
                    s = owner.getClass().getName();
                    final int index = s.lastIndexOf(46);
                    substring = s;
                    if (index > 0) {
                        substring = s.substring(index + 1);
                        substring.getClass();
                    }
                }
                else {
                    substring = s;
                }
                sb2.append(substring);
                sb2.append('{');
                sb2.append(Integer.toHexString(System.identityHashCode(owner)));
                sb2.append("}}");
                return sb2.toString();
            }
            default: {
                return super.toString();
            }
        }
    }

    /**
     * File-role entry point. It confirms storage access once up front, then dispatches by
     * operation name. Any IOException is rethrown with the real root path replaced by
     * "/user-phone"; for example, "<root>/Download/a.txt" becomes "/user-phone/Download/a.txt".
     * Argument and JSON errors pass through unchanged.
     */
    public Object runOperation(String s, final JSONObject partition) throws IOException, NoSuchAlgorithmException, JSONException {
        final File root = (File)this.primary;
        final FileSystemAccess fileSystemAccess = (FileSystemAccess)this.secondary;
        fileSystemAccess.ensureAccess();
        try {
            final Object result;
            switch (s) {
                case "filesystem.writeFileChunkBase64": {
                    result = this.writeFileChunk(partition);
                    break;
                }
                case "filesystem.readFileBase64":
                case "read":
                case "filesystem.readTextFile": {
                    result = this.readFile(s, partition);
                    break;
                }
                case "filesystem.copyPath":
                case "filesystem.renamePath": {
                    final String from = CoroutineUtilsHelper.optNonEmptyString("from", partition);
                    final String to = CoroutineUtilsHelper.optNonEmptyString("to", partition);
                    // Rename takes only the two paths. Copy's recursive, overwrite and
                    // createDirectories flags all default to false.
                    if (s.equals("filesystem.renamePath")) {
                        fileSystemAccess.rename(from, to);
                    }
                    else {
                        fileSystemAccess.copy(from, to, partition.optBoolean("recursive", false), partition.optBoolean("overwrite", false), partition.optBoolean("createDirectories", false));
                    }
                    // Both paths are resolved after the operation, so the response carries
                    // normalized virtual paths.
                    result = new JSONObject().put("ok", true).put("from", fileSystemAccess.resolve(from, false).virtualPath).put("to", fileSystemAccess.resolve(to, false).virtualPath);
                    break;
                }
                case "filesystem.writeFileBase64":
                case "filesystem.writeTextFile":
                case "write": {
                    result = this.writeFile(s, partition);
                    break;
                }
                case "filesystem.createFileBytes": {
                    result = this.createNativeFile(partition);
                    break;
                }
                case "list": {
                    result = this.listDirectory(partition);
                    break;
                }
                case "filesystem.createDirectory": {
                    fileSystemAccess.createDirectory(CoroutineUtilsHelper.getFilePath(partition));
                    result = this.pathResult(CoroutineUtilsHelper.getFilePath(partition));
                    break;
                }
                case "filesystem.statPath": {
                    final ResourcePath entry = fileSystemAccess.resolve(CoroutineUtilsHelper.getFilePath(partition), false);
                    // A missing path is reported as an IOException, which then passes through the
                    // masking below.
                    if (!entry.file.exists()) {
                        throw new IOException("User Phone path does not exist.");
                    }
                    result = describeEntry(entry);
                    break;
                }
                // Unlike "list", this returns every entry as a bare array, with no paging, count
                // or wrapper object.
                case "filesystem.listDirectory": {
                    final ArrayList entries = fileSystemAccess.listEntries(CoroutineUtilsHelper.getFilePath(partition));
                    final ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(entries, 10));
                    for (int n = 0, size = entries.size(); n < size; ++n) {
                        list.add(describeEntry((ResourcePath)entries.get(n)));
                    }
                    result = new JSONArray(list);
                    break;
                }
                case "filesystem.commitFile": {
                    result = this.commitFile(partition);
                    break;
                }
                case "filesystem.removePath": {
                    final String path = CoroutineUtilsHelper.getFilePath(partition);
                    // recursive and force both default to false.
                    fileSystemAccess.remove(partition.optBoolean("recursive", false), path, partition.optBoolean("force", false));
                    result = this.pathResult(CoroutineUtilsHelper.getFilePath(partition));
                    break;
                }
                case "filesystem.readFileChunkBase64": {
                    result = this.readFileChunk(partition);
                    break;
                }
                default: {
                    // Names outside operationNames end here.
                    throw new IllegalArgumentException("Unsupported User Phone filesystem operation: ".concat(s));
                }
            }
            return result;
        }
        catch (final IOException cause) {
            // Hide the real storage root in error messages.
            final String message = cause.getMessage();
            String masked = null;
            if (message != null) {
                final String absolutePath = root.getAbsolutePath();
                absolutePath.getClass();
                // Both forms are replaced because the absolute and canonical paths differ when the
                // root is reached through a link, and a message may contain either.
                final String withoutAbsolute = StringsKt.replace(message, absolutePath, "/user-phone", false);
                final String canonicalPath = root.getCanonicalPath();
                canonicalPath.getClass();
                masked = StringsKt.replace(withoutAbsolute, canonicalPath, "/user-phone", false);
            }
            // The original exception is kept as the cause.
            throw new IOException(masked, cause);
        }
    }

    /**
     * Returns the IDs of work specs that list the given ID as a prerequisite, or an empty list
     * when none do. The cursor and the query are released in finally, even when reading a row
     * fails.
     */
    public ArrayList getDependentWorkIds(final String s) {
        final SqlQuery query = SqlQuery.acquire(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?");
        query.bindString(1, s);
        final WorkDatabase database = (WorkDatabase_Impl)this.primary;
        database.b();
        final Cursor cursor = database.m(query);
        ArrayList list;
        try {
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        }
        finally {
            cursor.close();
            query.release();
        }
        return list;
    }

    /**
     * Number key listeners and listeners that are already wrapped come back unchanged, and null
     * stays null. Any other listener is wrapped once.
     */
    public KeyListener wrapKeyListener(final KeyListener digitsKeyListener) {
        if (digitsKeyListener instanceof NumberKeyListener) {
            return digitsKeyListener;
        }
        if (digitsKeyListener instanceof WrappedKeyListener) {
            return digitsKeyListener;
        }
        if (digitsKeyListener == null) {
            return null;
        }
        if (digitsKeyListener instanceof NumberKeyListener) {
            return digitsKeyListener;
        }
        return new WrappedKeyListener(digitsKeyListener);
    }

    /**
     * Scans the registered providers under the store's lock for the fixed
     * SavedStateHandlesProvider key. It returns that provider, or null when none is registered.
     */
    public StateProvider findSavedStateHandlesProvider() {
        final SavedStateStore store = (SavedStateStore)this.primary;
        synchronized (store.lock) {
            final Iterator iterator = store.providers.entrySet().iterator();
            while (true) {
                final boolean hasNext = iterator.hasNext();
                StateProvider value = null;
                if (!hasNext) {
                    return value;
                }
                final Map.Entry entry = (Map.Entry)iterator.next();
                final String s = (String)entry.getKey();
                final StateProvider provider = (StateProvider)entry.getValue();
                if (!Intrinsics.areEqual(s, "androidx.lifecycle.internal.SavedStateHandlesProvider")) {
                    continue;
                }
                value = provider;
                if (value != null) {
                    return value;
                }
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // Because of erasure the cast does nothing at run time, and callers infer T as an
        // unchecked type, so the compiler requires no throws clause. The declared return value is
        // never produced; it only lets callers write "throw sneakyThrow(e)".
        throw (T)thrown;
    }
}
