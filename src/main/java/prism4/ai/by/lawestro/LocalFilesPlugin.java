/*
 * Exposes the device's local files and content-provider documents to the web layer as plugin
 * methods: status, listing, stat, picking, share intake, external opening, previews, text editing
 * and chunked binary editing. Most methods hand their work to run, which executes it on one
 * single-thread worker, so file operations run one at a time in the order they were queued and
 * each resolves or rejects its call. Opening a preview registers a FilePreview under a random
 * token in previews; later read, save and close calls find it by that token. A binary save moves
 * through begin, contiguous write chunks, and commit or abort, while its BinarySave hangs on the
 * preview. Content-provider saves keep a backup and a JSON journal in the files directory, which
 * load replays in the background on the next start, and shared or picked files become pending-open
 * records that the web side polls and acknowledges.
 */
package prism4.ai.by.lawestro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActivityCallback;
import unnamed.ActivityResult;
import unnamed.BinarySave;
import kotlin.collections.ArraysKt;
import unnamed.ByteFormatter;
import unnamed.CommonUtils;
import unnamed.ErrorReporter;
import unnamed.FailureBox;
import unnamed.FileBridgeCommand;
import unnamed.FileDigest;
import unnamed.FilePreview;
import unnamed.FileSystemAccess;
import kotlin.io.FilesKt;
import unnamed.JSObject;
import unnamed.LegacyOfficeFormat;
import unnamed.LocalFilesWebViewClient;
import unnamed.FileStore;
import unnamed.CoroutineUtilsHelper;
import unnamed.Plugin;
import unnamed.PluginCall;
import unnamed.PluginCompanion;
import unnamed.PluginMethod;
import unnamed.CapacitorPlugin;
import unnamed.PreviewServer;
import unnamed.ResourcePath;
import kotlin.jvm.functions.Function0;
import unnamed.SharePayload;
import kotlin.io.ByteStreamsKt;
import kotlin.text.StringsKt;
import kotlin.text.Charsets;
import unnamed.Bridge;
import unnamed.ExpectedFile;

/**
 * Instance state is reached from more than one thread: previews is a concurrent map, pendingOpens
 * is guarded by synchronizing on itself, and everything else is touched mainly from the single
 * worker.
 */
@CapacitorPlugin(name = "LocalFiles")
public final class LocalFilesPlugin extends Plugin {

    /**
     * Upper bound of 64 × 1024 × 1024 = 67,108,864 bytes, applied to files fingerprinted for the
     * editor, to a declared save size, and to the bytes streamed while a commit hashes its stage.
     */
    private static final long MAX_BINARY_BYTES = 64L * 1024L * 1024L;
    /**
     * One mebibyte (1,048,576 bytes) is both the default and the largest readBytes chunk, and the
     * largest decoded chunk writeSaveBytes accepts.
     */
    private static final int MAX_BINARY_CHUNK_BYTES = 1024 * 1024;
    /**
     * Caps the Base64 string length that createFileBytes accepts, checked before decoding so an
     * oversized payload is refused without allocating its decoded array.
     */
    private static final int MAX_BINARY_BASE64_LENGTH = 89478489;

    public static final PluginCompanion Companion = new PluginCompanion();

    @Override
    public void load() {
        Context context = getContext();
        files = new FileStore(Objects.requireNonNull(context));
        worker.execute(() -> recoverBinarySaves());
        // PreviewServer receives the same previews map instance that doOpenPreview fills and
        // doClosePreview and handleOnDestroy empty.
        previewServer = new PreviewServer(files, getBaseUrl(), previews);
        Bridge bridge = this.bridge;
        // The assignment expression yields the new client, so the one LocalFilesWebViewClient
        // instance is stored on the bridge and also installed on the WebView.
        LocalFilesWebViewClient webViewClient =
            (LocalFilesWebViewClient) (bridge.webViewClient = new LocalFilesWebViewClient(this, bridge));
        bridge.webView.setWebViewClient(webViewClient);
        // Handles a share intent that launched the activity; intents that arrive later come
        // through handleOnNewIntent.
        acceptIntent(getActivity().getIntent());
    }

    /**
     * Open previews keyed by the random UUID token that openPreview returns; a concurrent map
     * because the worker and lifecycle callbacks both read and change it.
     */
    public final ConcurrentHashMap<String, FilePreview> previews = new ConcurrentHashMap<>();
    public FileStore files;
    /**
     * Single thread that runs every do* operation, so begin, write, commit and abort of a binary
     * save never run at the same time as each other.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    public PreviewServer previewServer;
    /**
     * Share requests waiting for the web side, keyed by their UUID and kept in insertion order so
     * getPendingOpens lists them oldest first; every access synchronizes on this map.
     */
    private final LinkedHashMap<String, JSONObject> pendingOpens = new LinkedHashMap<>();

    /**
     * Strips every trailing slash, so a server URL ending in "/" or "//" joins cleanly with
     * "/_prism_local_files_/" in doOpenPreview.
     */
    public final String getBaseUrl() { return StringsKt.trimEnd(bridge.serverUrl, '/'); }
    /**
     * The id compared in target and echoed in every target object returned, so a path handed out
     * by this plugin is only accepted back with the same id.
     */
    private String getDeviceId() { return PhoneControlAccessibilityService.helper.getPhoneDeviceId(getContext()); }

    @PluginMethod
    public void getStatus(final PluginCall call) { run(call, this::doGetStatus); }

    @PluginMethod
    public void list(final PluginCall call) { run(call, () -> doList(call)); }

    @PluginMethod
    public void stat(final PluginCall call) { run(call, () -> files.describeFile(target(call))); }

    /**
     * Bypasses run: doOpenExternal resolves or rejects the call itself, because the activity
     * launch has to be moved onto the UI thread.
     */
    @PluginMethod
    public void openExternal(final PluginCall call) {
        worker.execute(() -> doOpenExternal(call));
    }

    @PluginMethod
    public void openPreview(final PluginCall call) { run(call, () -> doOpenPreview(call)); }
    @PluginMethod
    public void saveText(final PluginCall call) { run(call, () -> doSaveText(call)); }
    @PluginMethod
    public void readBytes(final PluginCall call) { run(call, () -> doReadBytes(call)); }
    @PluginMethod
    public void beginSaveBytes(final PluginCall call) { run(call, () -> doBeginSaveBytes(call)); }
    @PluginMethod
    public void writeSaveBytes(final PluginCall call) { run(call, () -> doWriteSaveBytes(call)); }
    @PluginMethod
    public void commitSaveBytes(final PluginCall call) { run(call, () -> doCommitSaveBytes(call)); }
    @PluginMethod
    public void abortSaveBytes(final PluginCall call) { run(call, () -> doAbortSaveBytes(call)); }
    @PluginMethod
    public void readText(final PluginCall call) { run(call, () -> doReadText(call)); }
    @PluginMethod
    public void closePreview(final PluginCall call) { run(call, () -> doClosePreview(call)); }
    @PluginMethod
    public void createFileBytes(final PluginCall call) {
        // The Base64 length cap is checked before decoding, and decoding happens before the
        // operation id, target, name and MIME type are read, so a malformed payload fails first.
        // The response rebuilds the target with this device's id so the web side can pass it
        // straight back to other methods.
        run(
            call,
            () -> {
                try {
                    String contentsBase64 = call.getString("contentsBase64", null);
                    if (contentsBase64 == null) {
                        ErrorReporter.illegalState("Missing native file bytes.");
                        return null;
                    }
                    if (contentsBase64.length() > MAX_BINARY_BASE64_LENGTH) {
                        ErrorReporter.illegalArgument("The native file exceeds the local editor size limit.");
                        return null;
                    }
                    byte[] bytes = Base64.decode(contentsBase64, Base64.NO_WRAP);
                    String operationId = call.getString("operationId", null);
                    if (operationId == null) {
                        ErrorReporter.illegalState("Missing native file operation ID.");
                        return null;
                    }
                    String targetPath = target(call);
                    String name = call.getString("name", null);
                    if (name == null) {
                        ErrorReporter.illegalState("Missing native file name.");
                        return null;
                    }
                    String mimeType = call.getString("mimeType", null);
                    if (mimeType == null) {
                        ErrorReporter.illegalState("Missing native file MIME type.");
                        return null;
                    }
                    // Only operationId, path, stat and sha256 are read from the created record and
                    // copied into the response.
                    JSONObject created = files.createNativeFile(
                        operationId,
                        targetPath,
                        name,
                        bytes,
                        mimeType
                    );
                    return new JSONObject()
                        .put("operationId", created.getString("operationId"))
                        .put(
                            "target",
                            new JSONObject()
                                .put("deviceId", getDeviceId())
                                .put("path", created.getString("path"))
                        )
                        .put("stat", created.getJSONObject("stat"))
                        .put("sha256", created.getString("sha256"));
                } catch (Throwable thrown) {
                    // Checked exceptions pass through rethrow unchanged so run's catch can reject
                    // with their message.
                    throw rethrow(thrown);
                }
            }
        );
    }

    @PluginMethod
    public void pickFiles(final PluginCall call) {
        // Opens the system document picker for any openable type; the result is routed to the
        // callback whose name is given here, so it must stay equal to the pickedFile method name.
        startActivityForResult(
            call,
            new Intent("android.intent.action.OPEN_DOCUMENT")
                .setType("*/*")
                .addCategory("android.intent.category.OPENABLE")
                .addFlags(67),
            "pickedFile"
        );
    }

    @ActivityCallback
    private void pickedFile(PluginCall call, ActivityResult result) {
        // Without a saved call there is nothing to resolve or reject.
        if (call == null) {
            return;
        }
        Intent data = result.data;
        Uri uri = data == null ? null : data.getData();
        JSONArray files = new JSONArray();
        if (result.resultCode == Activity.RESULT_OK && uri != null) {
            try {
                rememberGrant(uri, data.getFlags());
                // The return value is ignored; the call only has to succeed for the URI to be
                // reported.
                this.files.resolveContentUri(uri.toString(), false);
                files.put(
                    new JSONObject().put("deviceId", getDeviceId()).put("path", uri.toString())
                );
            } catch (Exception e) {
                call.reject(e.getMessage(), null, e, null);
                return;
            }
        }
        JSObject response = new JSObject();
        response.put("files", files);
        call.resolve(response);
    }

    @PluginMethod
    public void acknowledgeOpen(final PluginCall call) {
        synchronized (pendingOpens) {
            String id = call.getString("id", null);
            pendingOpens.remove(id);
        }
        call.resolve();
    }

    @PluginMethod
    public void getPendingOpens(final PluginCall call) {
        JSONArray requests;
        synchronized (pendingOpens) {
            Collection<JSONObject> pendingRequests = pendingOpens.values();
            requests = new JSONArray(new ArrayList<Object>(pendingRequests));
        }
        call.resolve(new JSObject().put("requests", requests));
    }

    @Override
    public void handleOnNewIntent(Intent intent) { acceptIntent(intent); }

    @Override
    public void handleOnDestroy() {
        ArrayList<BinarySave> saves = new ArrayList<>();
        for (FilePreview preview : previews.values()) {
            BinarySave save = preview.binarySave;
            if (save != null) {
                saves.add(save);
            }
        }
        previews.clear();
        for (BinarySave save : saves) {
            files.cleanup(save);
        }
        synchronized (pendingOpens) {
            pendingOpens.clear();
        }
        worker.shutdownNow();
    }

    /**
     * Turns a share intent into a pending-open record. Each URI is handled on its own, so one
     * failing URI is skipped while the others are kept. A record is created only when at least one
     * file survived or the payload carries text.
     */
    private void acceptIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            SharePayload payload = CommonUtils.extractSharePayload(intent);
            if (payload == null) {
                return;
            }
            JSONArray files = new JSONArray();
            for (Uri uri : payload.uris) {
                try {
                    rememberGrant(uri, intent.getFlags());
                    this.files.resolveContentUri(uri.toString(), false);
                    files.put(
                        new JSONObject().put("deviceId", getDeviceId()).put("path", uri.toString())
                    );
                } catch (Exception ignored) {
                    // A single invalid share target must not discard the remaining files.
                }
            }
            if (files.length() == 0 && payload.text == null) {
                return;
            }
            // The same UUID is the map key and the record's "id", which the web side sends back to
            // acknowledgeOpen.
            String id = UUID.randomUUID().toString();
            JSONObject request = new JSONObject().put("id", id).put("files", files);
            if (payload.text != null) {
                request.put("text", payload.text);
            }
            synchronized (pendingOpens) {
                pendingOpens.put(id, request);
            }
            // Listeners get only a signal with an empty payload; they read the records through
            // getPendingOpens.
            notifyListeners("pendingOpens", new JSObject());
        } catch (Exception ignored) {
            // A malformed share intent is ignored.
        }
    }

    /**
     * Takes a persistable permission only when the intent offered one, passing just the read and
     * write bits; e.g. flags holding read, write and persistable yield read|write. A
     * SecurityException is swallowed, so a grant that cannot be persisted does not stop the file
     * from being reported.
     */
    private void rememberGrant(Uri uri, int flags) {
        if ((flags & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0) {
            try {
                getContext()
                    .getContentResolver()
                    .takePersistableUriPermission(
                        uri,
                        flags & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    );
            } catch (SecurityException ignored) {
            }
        }
    }

    /**
     * Queues the supplier on the single worker and translates its outcome: a JSONObject result is
     * converted to a JSObject, a null result resolves with an empty object, and an exception
     * rejects with its message, or with a fixed fallback when the message is null.
     */
    private void run(final PluginCall call, final Function0 supplier) {
        worker.execute(
            new Runnable() {
                public void run() {
                    try {
                        JSONObject result = (JSONObject) supplier.invoke();
                        call.resolve(result == null ? new JSObject() : JSObject.fromJSONObject(result));
                    } catch (Exception e) {
                        String message = e.getMessage();
                        call.reject(message == null ? "Local file operation failed." : message, null, e, null);
                    }
                }
            }
        );
    }

    private String target(PluginCall call) {
        // The device id is checked before the path, so a call for another device fails with that
        // message even when its path is also missing.
        if (!Objects.equals(call.getString("deviceId", null), getDeviceId())) {
            ErrorReporter.illegalArgument("The file belongs to a different device.");
            return null;
        }
        String path = call.getString("path", null);
        if (path == null) {
            ErrorReporter.illegalState("Missing file path.");
            return null;
        }
        return path;
    }

    // Replays or discards recovery journals left behind by interrupted provider writes.
    private void recoverBinarySaves() {
        // Same directory that doBeginSaveBytes writes backups and journals into.
        File recoveryDirectory = new File(files.context.getFilesDir(), "prism4-local-binary-recovery");
        Object canonicalResult;
        // The canonical path is computed once so each journal's backupPath can be checked as lying
        // inside this directory; if canonicalisation fails, journals are not replayed but stale
        // stages are still removed below.
        try {
            canonicalResult = recoveryDirectory.getCanonicalFile();
        } catch (Throwable error) {
            canonicalResult = new FailureBox(error);
        }
        File canonicalDirectory = canonicalResult instanceof FailureBox ? null : (File) canonicalResult;
        if (canonicalDirectory != null) {
            File[] entries = recoveryDirectory.listFiles();
            if (entries != null) {
                ArrayList<File> journals = new ArrayList<>();
                for (File entry : entries) {
                    // Only names matching the journals written by doBeginSaveBytes are read;
                    // backups share this directory but end in ".tmp".
                    if (entry.isFile()
                        && entry.getName().startsWith("prism4-binary-recovery-")
                        && entry.getName().endsWith(".json")) {
                        journals.add(entry);
                    }
                }
                for (File journal : journals) {
                    try {
                        JSONObject record = new JSONObject(FilesKt.readText(journal, Charsets.UTF_8));
                        if (record.optInt("version", 0) != 1) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        String path = record.getString("path");
                        if (!path.startsWith("content://")) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        String expectedSha256 = record.getString("expectedSha256");
                        if (!FileStore.sha256Pattern.matches(expectedSha256)) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        File backup = new File(record.getString("backupPath")).getCanonicalFile();
                        String backupPath = backup.getPath();
                        // Adding the separator means a sibling directory whose name merely starts
                        // with the recovery directory's name, such as "<dir>2/x", does not count
                        // as inside it.
                        String directoryPrefix = canonicalDirectory.getPath() + File.separator;
                        if (!backupPath.startsWith(directoryPrefix)) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        if (!backup.isFile()) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        String state = record.optString("state", "pending");
                        // The first journal written at begin has no new digest; an absent or JSON
                        // null value becomes "" so the length test below skips it.
                        Object newValue = record.opt("newSha256");
                        String newSha256;
                        if (newValue != null && !newValue.equals(JSONObject.NULL)) {
                            newSha256 = newValue.toString();
                        } else {
                            newSha256 = "";
                        }
                        // Journal and backup are deleted once the provider holds a known version:
                        // the state is committed, or the live digest equals the new or the
                        // original digest. A pending journal whose provider matches neither keeps
                        // both files, and a failing fingerprint is caught and keeps them too.
                        String currentSha256 = files.fingerprint(path).sha256;
                        if (Objects.equals(state, "committed")
                            || (newSha256.length() > 0 && currentSha256.equals(newSha256))
                            || currentSha256.equals(expectedSha256)) {
                            backup.delete();
                            journal.delete();
                        }
                    } catch (Throwable ignored) {
                        // Unreadable or unresolved journals are kept for a later attempt.
                    }
                }
            }
        }
        // Runs even when the recovery directory could not be resolved or listed.
        cleanupAbandonedBinaryStages();
    }

    /**
     * Deletes cache files named like the content-provider stages of doBeginSaveBytes
     * ("prism4-binary-<uuid>.tmp"), excluding backup-named ones. It runs only inside
     * recoverBinarySaves, which load queues ahead of later worker tasks, so stages created by
     * saves after that are not touched.
     */
    private void cleanupAbandonedBinaryStages() {
        File[] entries = getContext().getCacheDir().listFiles();
        if (entries == null) {
            return;
        }
        ArrayList<File> stages = new ArrayList<>();
        for (File entry : entries) {
            if (entry.isFile()
                && entry.getName().startsWith("prism4-binary-")
                && !entry.getName().startsWith("prism4-binary-backup-")
                && entry.getName().endsWith(".tmp")) {
                stages.add(entry);
            }
        }
        for (File stage : stages) {
            stage.delete();
        }
    }

    /**
     * Reports whether local storage can be used: external storage must be mounted, and below API
     * 30 both storage permission checks must return PERMISSION_GRANTED, while from API 30 the
     * all-files access grant decides. The root value is a fixed label.
     */
    private JSONObject doGetStatus() {
        try {
            JSONObject result = new JSONObject()
                .put("deviceId", getDeviceId())
                .put("deviceName", Build.MODEL)
                .put("platform", "android")
                .put("root", "/user-phone");
            Context context = getContext();
            return result
                .put(
                    "available",
                    Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                        && (Build.VERSION.SDK_INT < 30
                            ? CoroutineUtilsHelper.checkAppOpPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                                PackageManager.PERMISSION_GRANTED &&
                            CoroutineUtilsHelper.checkAppOpPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                PackageManager.PERMISSION_GRANTED
                            : Environment.isExternalStorageManager())
                );
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private JSONObject doList(PluginCall call) {
        try {
            // Paging defaults to offset 0 and limit 100 when the call omits them;
            // FileBridgeCommand runs the "list" operation and its result is returned as is.
            JSONObject request = new JSONObject()
                .put("path", target(call))
                .put("offset", call.getInt("offset", 0))
                .put("limit", call.getInt("limit", 100));
            FileBridgeCommand command = new FileBridgeCommand(Objects.requireNonNull(getContext()), (byte) 1);
            return (JSONObject) command.runOperation("list", request);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Classifies the file's MIME type, decides whether its bytes may be read by the editor and
     * written back, builds the response, and only then registers the preview, so any failure
     * leaves no token behind.
     */
    private JSONObject doOpenPreview(PluginCall call) {
        try {
            // At most 32 previews may be open at once; with 32 open, the next open fails until one
            // is closed. The check runs before any file access.
            if (previews.size() >= 32) {
                ErrorReporter.illegalState("Close a file preview before opening another.");
                return null;
            }
            String path = target(call);
            JSONObject stat = files.describeFile(path);
            if (!"file".equals(stat.getString("type"))) {
                ErrorReporter.illegalArgument("Only regular files can be previewed.");
                return null;
            }
            String name = stat.getString("name");
            // The extension is the lowercase text after the last dot, or empty when there is none;
            // e.g. "Report.HTM" gives "htm" and is served as text/html.
            String extension = StringsKt.substringAfterLast(name, '.', "").toLowerCase(Locale.ROOT);
            String mime;
            if ("html".equals(extension) || "htm".equals(extension)) {
                mime = "text/html";
            } else if (FileStore.textExtensions.contains(extension)) {
                mime = "text/plain";
            } else {
                mime = FileStore.legacyOfficeMimeTypes.get(extension);
                if (mime == null) {
                    mime = FileStore.officeMimeTypes.get(extension);
                    if (mime == null) {
                        // For other types the provider's reported type is preferred; MimeTypeMap
                        // is the fallback when resolveContentUri returns null or the provider
                        // reports no type.
                        Uri contentUri = files.resolveContentUri(path, false);
                        if (contentUri == null || (mime = files.context.getContentResolver().getType(contentUri)) == null) {
                            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        }
                        // Text-like types, including JSON, XML and SVG, become text/plain.
                        // Anything that is not an Office type, PDF, a non-SVG image, audio or
                        // video becomes application/octet-stream, which later gets no preview URL.
                        if (mime != null && mime.startsWith("text/")
                            || "application/json".equals(mime)
                            || "application/xml".equals(mime)
                            || "image/svg+xml".equals(mime)
                        ) {
                            mime = "text/plain";
                        } else if (
                            !java.util.Collections.unmodifiableCollection(FileStore.officeMimeTypes.values()).contains(mime)
                                && !"application/pdf".equals(mime)
                                && (mime == null || !mime.startsWith("image/") || mime.equals("image/svg+xml"))
                                && (mime == null || !mime.startsWith("audio/"))
                                && (mime == null || !mime.startsWith("video/"))
                        ) {
                            mime = "application/octet-stream";
                        }
                    }
                }
            }
            String token = UUID.randomUUID().toString();
            String sourceName = stat.getString("name");
            String sourceExtension = sourceExtension(sourceName);
            // PDFs and these Office formats are fingerprinted so the editor can read their bytes.
            // "ppt" is recognised by sourceExtension but is not listed here, so it gets no digest.
            boolean sourceNeedsEditorCopy =
                "application/pdf".equals(mime) ||
                "doc".equals(sourceExtension) ||
                "docx".equals(sourceExtension) ||
                "xls".equals(sourceExtension) ||
                "xlsx".equals(sourceExtension) ||
                "pptx".equals(sourceExtension);
            // A size of -1 means the stat had none; such files and files up to MAX_BINARY_BYTES
            // are fingerprinted, while larger ones get a null digest that doReadBytes later
            // rejects as too large. E.g. a 70,000,000-byte PDF exceeds 67,108,864 and stays
            // preview-only.
            long sourceSize = stat.optLong("size", -1L);
            FileDigest digest = sourceNeedsEditorCopy && (sourceSize < 0L || sourceSize <= MAX_BINARY_BYTES)
                ? files.fingerprint(path)
                : null;
            // Legacy .doc and .xls edits are saved as a new modern sibling, so write-back also
            // needs a writable parent: a plain path's parent must resolve to a directory, and a
            // content URI needs a writable parent URI that resolves for writing. A path with no
            // "/" has an empty parent and fails, and any failure here only marks the file not
            // writable.
            boolean legacySourceEditor = "doc".equals(sourceExtension) || "xls".equals(sourceExtension);
            boolean legacyNativeMutator = true;
            if (legacySourceEditor) {
                boolean mutator;
                try {
                    if (files.resolveContentUri(path, true) == null) {
                        String parent = StringsKt.substringBeforeLast(path, '/', "");
                        if (parent.length() <= 0) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        mutator = files.rootStorage.resolve(parent, true).file.isDirectory();
                    } else {
                        Uri parentUri = files.findWritableParentUri(Uri.parse(path));
                        if (parentUri != null) {
                            String parentPath = parentUri.toString();
                            files.resolveContentUri(parentPath, true);
                            mutator = true;
                        } else {
                            mutator = false;
                        }
                    }
                } catch (Exception e) {
                    mutator = false;
                }
                legacyNativeMutator = mutator;
            }
            boolean canWriteBack = false;
            // Write-back needs a digest and write access to the file itself. For non-legacy files
            // legacyNativeMutator stays true, so only this write check decides; a
            // SecurityException means read-only, while other exceptions fail the whole open.
            if (sourceNeedsEditorCopy && digest != null) {
                try {
                    files.resolveContentUri(path, true);
                    canWriteBack = legacyNativeMutator;
                } catch (SecurityException ignored) {
                    canWriteBack = false;
                }
            }
            // Browser presentation is honoured only for HTML and is stored on the preview.
            boolean browserRuntime =
                "browser".equals(call.getString("presentation", null))
                && "text/html".equals(mime);
            // The preview stores the fingerprinted size when a digest exists and otherwise the
            // stat size, which may be -1.
            FilePreview preview = new FilePreview(
                path,
                mime,
                browserRuntime,
                digest != null ? digest.sha256 : null,
                digest != null ? digest.sizeBytes : sourceSize,
                canWriteBack
            );
            // "editable" starts false and is recomputed only for text types; "binaryEditable"
            // carries canWriteBack.
            JSONObject result = new JSONObject()
                .put("token", token)
                .put("stat", stat)
                .put("editable", false)
                .put("mimeType", mime);
            // Text previews are editable when a write-mode resolve succeeds; only a
            // SecurityException is treated as read-only.
            if (mime.startsWith("text/")) {
                boolean editable = false;
                try {
                    files.resolveContentUri(path, true);
                    editable = true;
                } catch (SecurityException ignored) {
                    // Providers that do not allow writes remain preview-only.
                }
                result.put("editable", editable);
            }
            String sourceMime = mime;
            result
                .put("sourceName", stat.getString("name"))
                .put("sourceMimeType", sourceMime)
                .put("binaryEditable", canWriteBack);
            String sourceFormat = sourceExtension(stat.getString("name"));
            if (sourceFormat != null) {
                result.put("sourceExtension", sourceFormat);
            }
            // Editor fields are added only for fingerprinted files. Legacy files get a modern
            // format and name, e.g. "Budget.xls" gives editorFormat "xlsx" and editorName
            // "Budget.xlsx", but no editorSizeBytes or editorSha256, since the digest was computed
            // over the legacy bytes.
            if (digest != null) {
                String editorFormat = editorFormat(stat.getString("name"));
                if (editorFormat != null) {
                    result
                        .put("editorFormat", editorFormat)
                        .put("editorName", modernEditorName(stat.getString("name")))
                        .put("editorMimeType", editorMime(editorFormat));
                    if (!"doc".equals(sourceExtension) && !"xls".equals(sourceExtension)) {
                        result
                            .put("editorSizeBytes", digest.sizeBytes)
                            .put("editorSha256", digest.sha256);
                    }
                }
            }
            if (digest != null) {
                result.put("sourceSha256", digest.sha256);
            }
            // Octet-stream files get no URL; every other type is served under its token, as the
            // base URL plus "/_prism_local_files_/" plus the token.
            if (!"application/octet-stream".equals(mime)) {
                result.put("url", getBaseUrl() + "/_prism_local_files_/" + token);
                if ("application/pdf".equals(mime)) {
                    // PDF previews are reported as an HTML page.
                    result.put("mimeType", "text/html");
                }
            }
            // Registered last, so the token becomes visible only once the whole response has been
            // built.
            previews.put(token, preview);
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Reads the whole file into memory, decodes it as UTF-8, and records the SHA-256 of the raw
     * bytes as textDigest. doSaveText refuses to save until this digest exists and compares the
     * file against it, so reading the text also sets up the change check.
     */
    private JSONObject doReadText(PluginCall call) {
        try {
            FilePreview preview = getPreview(call);
            if (!preview.mimeType.startsWith("text/")) {
                ErrorReporter.illegalArgument("This preview has no editable text.");
                return null;
            }
            byte[] bytes;
            try (InputStream stream = files.openStream(preview.path)) {
                bytes = ByteStreamsKt.readBytes(stream);
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            preview.textDigest = ArraysKt.joinToString(digest.digest(bytes), "", "", "", -1, "...", new ByteFormatter((byte) 5));
            return new JSONObject().put("contents", new String(bytes, Charsets.UTF_8));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * A missing token and a closed preview produce the same "closed" error.
     */
    private FilePreview getPreview(PluginCall call) {
        FilePreview preview = previews.get(call.getString("token", null));
        if (preview == null) {
            ErrorReporter.illegalState("This preview is closed.");
            return null;
        }
        return preview;
    }

    /**
     * Returns the lowercase extension only for the document formats the editor knows, otherwise
     * null; e.g. "Deck.PPTX" gives "pptx" and "notes.txt" gives null.
     */
    private String sourceExtension(String name) {
        String extension = StringsKt.substringAfterLast(name, '.', "").toLowerCase(Locale.ROOT);
        return switch (extension) {
            case "doc", "xls", "docx", "xlsx", "pptx", "pdf", "ppt" -> extension;
            default -> null;
        };
    }

    /**
     * Maps a name to the format the editor works in: "doc" and "xls" map to "docx" and "xlsx", pdf
     * and the modern formats map to themselves, and "ppt" gets null and so no editor fields.
     */
    private String editorFormat(String name) {
        String extension = StringsKt.substringAfterLast(name, '.', "").toLowerCase(Locale.ROOT);
        return switch (extension) {
            case "doc" -> "docx";
            case "xls" -> "xlsx";
            case "pdf", "docx", "pptx", "xlsx" -> extension;
            default -> null;
        };
    }

    /**
     * Unknown formats fall back to application/octet-stream.
     */
    private String editorMime(String format) {
        return switch (format) {
            case "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case "pptx" -> "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            case "pdf" -> "application/pdf";
            default -> "application/octet-stream";
        };
    }

    /**
     * Replaces only the last extension, matched case-insensitively; e.g. "a.b.DOC" becomes
     * "a.b.docx". Other names come back unchanged.
     */
    private String modernEditorName(String name) {
        String extension = StringsKt.substringAfterLast(name, '.', "").toLowerCase(Locale.ROOT);
        if (extension.equals("doc")) {
            return StringsKt.substringBeforeLast(name, '.', name).concat(".docx");
        }
        if (extension.equals("xls")) {
            return StringsKt.substringBeforeLast(name, '.', name).concat(".xlsx");
        }
        return name;
    }

    /**
     * Serves one chunk of a fingerprinted file as Base64, positioned by offset and length, and
     * reports where the next chunk starts. Size and digest come from the preview, so chunks are
     * bounded by the size recorded when the preview was opened or last saved.
     */
    private JSONObject doReadBytes(PluginCall call) {
        try {
            FilePreview preview = getPreview(call);
            if (preview.sha256 == null) {
                ErrorReporter.illegalArgument("This local file is too large for the editor.");
                return null;
            }
            // intArg returns an int, so the offset is limited to the int range even though the
            // arithmetic below is done in long.
            long offset = intArg(call, "offset", 0);
            int length = intArg(call, "length", MAX_BINARY_CHUNK_BYTES);
            String path = preview.path;
            long sizeBytes = preview.sizeBytes;
            String sha256 = preview.sha256;
            if (offset < 0L) {
                ErrorReporter.illegalArgument("Invalid local binary read offset.");
                return null;
            }
            if (length < 1 || length > MAX_BINARY_CHUNK_BYTES) {
                ErrorReporter.illegalArgument("Invalid local binary read length.");
                return null;
            }
            FileDigest digest = sha256 == null ? files.fingerprint(path) : null;
            if (sha256 == null) {
                sha256 = digest != null ? digest.sha256 : null;
                if (sha256 == null) {
                    ErrorReporter.illegalState("Missing binary source digest.");
                    return null;
                }
            }
            // An offset equal to the size is allowed and yields an empty chunk with eof true; e.g.
            // size 1000 and offset 1000 give count 0.
            if (offset > sizeBytes) {
                ErrorReporter.illegalArgument("Invalid local binary read offset.");
                return null;
            }
            // count is the smaller of the requested length and what is left; e.g. size 2,500,000,
            // offset 2,097,152 and length 1,048,576 give 402,848.
            int count = (int) Math.min(length, sizeBytes - offset);
            byte[] bytes = new byte[count];
            if (count != 0) {
                try (InputStream stream = files.openStream(path)) {
                    long remaining = offset;
                    // skip may move fewer bytes than asked or none; when it moves none, a single
                    // read advances one byte, and end of stream there means the file shrank below
                    // the offset.
                    while (remaining > 0L) {
                        long skipped = stream.skip(remaining);
                        if (skipped > 0L) {
                            remaining -= skipped;
                            continue;
                        }
                        if (stream.read() < 0) {
                            throw new IllegalStateException("The file changed while it was being read.");
                        }
                        remaining -= 1L;
                    }
                    int read;
                    // read may return fewer bytes than asked, so the loop continues until count
                    // bytes are filled; an early end of stream is reported as a changed file.
                    for (int position = 0; position < count; position += read) {
                        read = stream.read(bytes, position, count - position);
                        if (read < 0) {
                            throw new IllegalStateException("The file changed while it was being read.");
                        }
                    }
                }
            }
            if (!sha256.equals(preview.sha256)) {
                ErrorReporter.illegalArgument("The file changed in another application. Reopen it before editing.");
                return null;
            }
            // eof turns true once nextOffset reaches the size, and nextOffset is then JSON null;
            // e.g. size 1000 read in 600-byte chunks gives nextOffset 600 and eof false, then 400
            // bytes with eof true and nextOffset null.
            long nextOffset = count + offset;
            return new JSONObject()
                .put("offset", offset)
                .put("bytesRead", count)
                .put("size", sizeBytes)
                .put("eof", nextOffset >= sizeBytes)
                .put(
                    "nextOffset",
                    nextOffset >= sizeBytes ? JSONObject.NULL : Long.valueOf(nextOffset)
                )
                .put("contentsBase64", Base64.encodeToString(bytes, Base64.NO_WRAP))
                .put("sha256", sha256);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Starts a chunked binary save. The caller's expected digest must match both the preview and a
     * fresh fingerprint of the file; then an empty stage is prepared, and for content URIs the
     * current file is also copied to a backup with a pending journal so recoverBinarySaves can
     * settle an interrupted save. Only one save per preview may be active.
     */
    private JSONObject doBeginSaveBytes(PluginCall call) {
        try {
            FilePreview preview = getPreview(call);
            if (!preview.binaryEditable || preview.sha256 == null) {
                ErrorReporter.illegalArgument("This local file cannot be edited.");
                return null;
            }
            if (preview.binarySave != null) {
                ErrorReporter.illegalArgument("A binary save is already in progress.");
                return null;
            }
            String expectedSha256 = call.getString("expectedSha256", null);
            if (expectedSha256 == null) {
                ErrorReporter.illegalState("Missing expected file digest.");
                return null;
            }
            // The declared total must be 1 to MAX_BINARY_BYTES; writeSaveBytes and commit hold the
            // upload to exactly this many bytes.
            long sizeBytes = intArg(call, "sizeBytes", 0);
            if (!expectedSha256.equals(preview.sha256)) {
                ErrorReporter.illegalArgument("The file changed in another application. Reopen it before saving.");
                return null;
            }
            Context context = files.context;
            String path = preview.path;
            String format = call.getString("format", null);
            String displayName = files.describeFile(preview.path).getString("name");
            FileSystemAccess storage = files.rootStorage;
            if (!FileStore.sha256Pattern.matches(expectedSha256)) {
                ErrorReporter.illegalArgument("Invalid expected file digest.");
                return null;
            }
            if (sizeBytes < 1 || sizeBytes > MAX_BINARY_BYTES) {
                ErrorReporter.illegalArgument("Invalid local binary save size.");
                return null;
            }
            // Plain paths go through the storage access check before resolving; content URIs skip
            // it.
            if (!path.startsWith("content://")) {
                storage.ensureAccess();
            }
            Uri contentUri = files.resolveContentUri(path, true);
            // Re-fingerprints the live file so an edit made elsewhere since the preview opened is
            // caught here, before any stage is created.
            FileDigest current = files.fingerprint(path);
            if (!current.sha256.equals(expectedSha256)) {
                ErrorReporter.illegalArgument("The file changed in another application. Reopen it before saving.");
                return null;
            }
            BinarySave save;
            if (contentUri != null) {
                // Content-provider saves stage in the cache directory and keep backup and journal
                // in the files directory under one recovery id, using the names recoverBinarySaves
                // and cleanupAbandonedBinaryStages look for.
                File stageFile = new File(context.getCacheDir(), "prism4-binary-" + UUID.randomUUID() + ".tmp");
                File backupDirectory = new File(context.getFilesDir(), "prism4-local-binary-recovery");
                // mkdirs returns false when the directory already exists, so the isDirectory test
                // keeps that case from failing.
                if (!backupDirectory.mkdirs() && !backupDirectory.isDirectory()) {
                    ErrorReporter.illegalState("Cannot create the local binary recovery directory.");
                    return null;
                }
                String recoveryId = UUID.randomUUID().toString();
                File backupFile = new File(backupDirectory, "prism4-binary-backup-" + recoveryId + ".tmp");
                File journalFile = new File(backupDirectory, "prism4-binary-recovery-" + recoveryId + ".json");
                try {
                    // createNewFile fails when the name already exists, so a name clash is
                    // reported instead of reusing another save's file.
                    if (!stageFile.createNewFile()) {
                        throw new IllegalStateException("Cannot create a local binary save stage.");
                    }
                    if (!backupFile.createNewFile()) {
                        throw new IllegalStateException("Cannot create a local binary backup stage.");
                    }
                    // The backup is staged before the journal is written, so a journal is only
                    // ever written after stageBackup has accepted its backup file.
                    files.stageBackup(
                        path,
                        backupFile,
                        expectedSha256,
                        current.sizeBytes,
                        MAX_BINARY_BYTES
                    );
                    FileStore.writeJournal(journalFile, path, expectedSha256, backupFile, null, "pending");
                    String operationId = UUID.randomUUID().toString();
                    if (displayName == null) {
                        displayName = files.describeFile(path).getString("name");
                    }
                    save = new BinarySave(
                        path,
                        operationId,
                        expectedSha256,
                        sizeBytes,
                        format,
                        displayName,
                        null,
                        stageFile,
                        contentUri,
                        backupFile,
                        journalFile,
                        6144
                    );
                } catch (Throwable error) {
                    // Any failure while preparing removes all three files, so no journal is left
                    // to replay for a save that never started.
                    stageFile.delete();
                    backupFile.delete();
                    journalFile.delete();
                    throw error;
                }
            } else {
                // Plain files must be regular files, not symbolic links; the stage is created next
                // to the original under a hidden name, so the later commit stays inside one
                // directory.
                ResourcePath resource = storage.resolve(path, true);
                File original = resource.file;
                if (!original.isFile() || FileStore.isSymbolicLink(original)) {
                    ErrorReporter.illegalArgument("Only regular local files can be edited.");
                    return null;
                }
                String stageName = "." + original.getName()
                    + ".prism4-write-" + UUID.randomUUID() + ".tmp";
                String virtualPath = resource.virtualPath;
                // The stage path is the original's virtual directory plus the stage name; e.g.
                // "/docs/a.pdf" gives "/docs/.a.pdf.prism4-write-<uuid>.tmp". With no "/" in the
                // virtual path, the whole path is used as the directory.
                String stagePath = StringsKt.substringBeforeLast(virtualPath, '/', virtualPath) + "/" + stageName;
                File stageFile = storage.resolve(stagePath, true).file;
                if (stageFile.exists()) {
                    ErrorReporter.illegalState("A local binary save stage already exists.");
                    return null;
                }
                // Creates the empty stage and syncs it to disk; writeSaveBytes then appends to it.
                try (
                    FileOutputStream output = new FileOutputStream(stageFile, false);
                ) {
                    output.getFD().sync();
                }
                String operationId = UUID.randomUUID().toString();
                if (displayName == null) {
                    displayName = files.describeFile(path).getString("name");
                }
                save = new BinarySave(
                    path,
                    operationId,
                    expectedSha256,
                    sizeBytes,
                    format,
                    displayName,
                    stagePath,
                    stageFile,
                    null,
                    null,
                    null,
                    7680
                );
            }
            // The save is attached only after every step succeeded, and the client starts
            // uploading at offset 0.
            preview.binarySave = save;
            return new JSONObject().put("nextOffset", 0).put("sizeBytes", sizeBytes);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Accepts only canonical, unwrapped Base64 of 1 to 1,048,576 decoded bytes: re-encoding must
     * reproduce the input exactly, so any input that decodes but is not the exact encoding of its
     * bytes is refused.
     */
    private byte[] decodeBinaryChunk(String encoded) {
        if (encoded.length() <= 0) {
            ErrorReporter.illegalArgument("Invalid local binary save chunk.");
            return null;
        }
        byte[] bytes = Base64.decode(encoded, Base64.NO_WRAP);
        if (
            bytes.length == 0 ||
            bytes.length > MAX_BINARY_CHUNK_BYTES ||
            !java.util.Objects.equals(Base64.encodeToString(bytes, Base64.NO_WRAP), encoded)
        ) {
            ErrorReporter.illegalArgument("Invalid local binary save chunk.");
            return null;
        }
        return bytes;
    }

    /**
     * Appends one chunk to the stage. The offset must equal both receivedBytes and the stage's
     * length on disk, and the chunk may not push the total past the declared size. Each chunk is
     * synced before receivedBytes advances, so a failed write leaves the counter at the last
     * durable chunk.
     */
    private JSONObject doWriteSaveBytes(PluginCall call) {
        try {
            FilePreview preview = getPreview(call);
            BinarySave save = preview.binarySave;
            if (save == null) {
                ErrorReporter.illegalState("This binary save is not active.");
                return null;
            }
            long sizeBytes = save.sizeBytes;
            // An omitted offset becomes -1, which is never a real write position.
            long offset = intArg(call, "offset", -1);
            String encodedChunk = call.getString("contentsBase64", null);
            if (encodedChunk == null) {
                ErrorReporter.illegalState("Missing binary save chunk.");
                return null;
            }
            byte[] bytes = decodeBinaryChunk(encodedChunk);
            File stageFile = save.stageFile;
            if (bytes.length == 0 || bytes.length > MAX_BINARY_CHUNK_BYTES) {
                ErrorReporter.illegalArgument("Invalid local binary save chunk.");
                return null;
            }
            if (offset != save.receivedBytes) {
                ErrorReporter.illegalArgument("Binary save chunks must be contiguous.");
                return null;
            }
            // Written as offset > size - length so nothing is added; e.g. size 3,000,000, offset
            // 2,097,152 and a 1,048,576-byte chunk compare 2,097,152 > 1,951,424, and the chunk is
            // refused.
            if (offset > sizeBytes - bytes.length) {
                ErrorReporter.illegalArgument("Binary save exceeds its declared size.");
                return null;
            }
            if (!stageFile.isFile() || FileStore.isSymbolicLink(stageFile)) {
                ErrorReporter.illegalArgument("The local binary save stage is invalid.");
                return null;
            }
            try (RandomAccessFile stage = new RandomAccessFile(stageFile, "rw")) {
                // The length check on disk catches a stage that was changed or truncated outside
                // this save.
                if (stage.length() != offset) {
                    throw new IllegalArgumentException("Binary save chunks must be contiguous.");
                }
                stage.seek(offset);
                stage.write(bytes);
                stage.getFD().sync();
            }
            save.receivedBytes += bytes.length;
            return new JSONObject()
                .put("bytesWritten", bytes.length)
                .put("nextOffset", save.receivedBytes)
                .put("sizeBytes", sizeBytes);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Finishes a save in one of three ways: a legacy .doc or .xls source gets a new modern
     * sibling, a content URI is overwritten from the stage under journal protection, and a plain
     * path is committed through rootStorage. First, the caller's digest and size must match the
     * save, every declared byte must have arrived, the stage must hash to the claimed new digest,
     * and the live file must still match the digest taken at begin.
     */
    private JSONObject doCommitSaveBytes(PluginCall call) {
        try {
            FilePreview preview = getPreview(call);
            BinarySave save = preview.binarySave;
            if (save == null) {
                ErrorReporter.illegalState("This binary save is not active.");
                return null;
            }
            String expectedSha256 = save.expectedSha256;
            String targetPath = save.path;
            long sizeBytes = save.sizeBytes;
            String requestedSha256 = call.getString("expectedSha256", null);
            if (requestedSha256 == null) {
                ErrorReporter.illegalState("Missing expected file digest.");
                return null;
            }
            long requestedSize = intArg(call, "sizeBytes", 0);
            String newSha256 = call.getString("sha256", null);
            if (newSha256 == null) {
                ErrorReporter.illegalState("Missing binary save digest.");
                return null;
            }
            if (!requestedSha256.equals(expectedSha256) || requestedSize != sizeBytes) {
                ErrorReporter.illegalArgument("The local binary save is incomplete or invalid.");
                return null;
            }
            Uri contentUri = save.contentUri;
            File backupFile = save.backupFile;
            File stageFile = save.stageFile;
            File journalFile = save.journalFile;
            if (!FileStore.sha256Pattern.matches(newSha256)) {
                ErrorReporter.illegalArgument("Invalid local binary save digest.");
                return null;
            }
            if (save.receivedBytes != sizeBytes) {
                ErrorReporter.illegalArgument("The local binary save is incomplete or invalid.");
                return null;
            }
            if (!stageFile.isFile() || FileStore.isSymbolicLink(stageFile) || stageFile.length() != sizeBytes) {
                ErrorReporter.illegalArgument("The local binary save stage is invalid.");
                return null;
            }
            // The stage is hashed in 64 KiB blocks with a running total capped at
            // MAX_BINARY_BYTES, so it is checked against the new digest without being loaded
            // whole.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            long total = 0L;
            try (FileInputStream input = new FileInputStream(stageFile)) {
                byte[] buffer = new byte[65536];
                int read;
                while ((read = input.read(buffer)) >= 0) {
                    total += read;
                    if (total > MAX_BINARY_BYTES) {
                        throw new IllegalArgumentException("The local file exceeds the binary editor limit.");
                    }
                    digest.update(buffer, 0, read);
                }
            }
            if (
                !FileStore.toHex(digest.digest()).equals(newSha256)
            ) {
                ErrorReporter.illegalArgument("The local binary save stage digest does not match its payload.");
                return null;
            }
            // A last fingerprint of the target, so a change made elsewhere during the upload stops
            // the commit before anything is written.
            FileDigest current = files.fingerprint(targetPath);
            if (!current.sha256.equals(expectedSha256)) {
                ErrorReporter.illegalArgument("The file changed in another application. Reopen it before saving.");
                return null;
            }

            String sourceName = save.sourceName;
            String sourceExtension = StringsKt.substringAfterLast(sourceName, '.', "").toLowerCase(Locale.ROOT);
            String destinationName = StringsKt.substringBeforeLast(sourceName, '.', sourceName);
            // The conversion is chosen from the name recorded at begin, e.g. "Plan.DOC" gives a
            // docx named "Plan.docx"; the format sent at begin must match it.
            LegacyOfficeFormat legacyConversion = switch (sourceExtension) {
                case "doc" -> new LegacyOfficeFormat(
                    "docx",
                    destinationName.concat(".docx"),
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                );
                case "xls" -> new LegacyOfficeFormat(
                    "xlsx",
                    destinationName.concat(".xlsx"),
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                );
                default -> null;
            };
            if (legacyConversion != null && !Objects.equals(save.format, legacyConversion.format)) {
                ErrorReporter.illegalArgument("Legacy Office files require a matching modern editor format.");
                return null;
            }
            JSONObject result;
            // The sibling path reads the whole stage into memory, checks its size and that it
            // starts with the ZIP signature "PK", hashes it again and creates the new file next to
            // the original, leaving the legacy file itself unwritten.
            if (legacyConversion != null) {
                String modernName = legacyConversion.name;
                if (!stageFile.isFile() || FileStore.isSymbolicLink(stageFile)) {
                    ErrorReporter.illegalArgument("The local binary save stage is invalid.");
                    return null;
                }
                byte[] stagedBytes;
                try (FileInputStream input = new FileInputStream(stageFile)) {
                    stagedBytes = ByteStreamsKt.readBytes(input);
                }
                if (stagedBytes.length != sizeBytes) {
                    ErrorReporter.illegalArgument("The local binary save stage is invalid.");
                    return null;
                }
                long stagedLength = stagedBytes.length;
                if (stagedLength < 1L || stagedLength > MAX_BINARY_BYTES) {
                    ErrorReporter.illegalArgument("The local binary save stage is invalid.");
                    return null;
                }
                if (stagedBytes.length < 2 || stagedBytes[0] != 'P' || stagedBytes[1] != 'K') {
                    ErrorReporter.illegalArgument("The legacy Office editor payload is not a modern OOXML package.");
                    return null;
                }
                if (!FileStore.sha256Pattern.matches(newSha256)) {
                    ErrorReporter.illegalArgument("The local binary save stage digest does not match its payload.");
                    return null;
                }
                byte[] stagedDigest = MessageDigest.getInstance("SHA-256").digest(stagedBytes);
                if (!ArraysKt.joinToString(stagedDigest, "", "", "", -1, "...", new ByteFormatter((byte) 4)).equals(newSha256)) {
                    ErrorReporter.illegalArgument("The local binary save stage digest does not match its payload.");
                    return null;
                }
                String parentPath;
                // The sibling's parent is a writable parent URI for providers, or the text before
                // the last "/" for plain paths; e.g. "/docs/Plan.doc" gives "/docs".
                if (contentUri != null) {
                    Uri parentUri = files.findWritableParentUri(Uri.parse(targetPath));
                    if (parentUri == null) {
                        ErrorReporter.illegalState(
                            "This document provider did not grant a writable parent directory for the modern sibling."
                        );
                        return null;
                    }
                    parentPath = parentUri.toString();
                } else {
                    parentPath = StringsKt.substringBeforeLast(targetPath, '/', "");
                    if (parentPath.length() <= 0 || parentPath.equals(targetPath)) {
                        ErrorReporter.illegalArgument(
                            "The legacy file has no writable parent directory for a modern sibling."
                        );
                        return null;
                    }
                }
                // The operation id from begin is reused for the created file.
                String createdPath = files.createNativeFile(
                    save.operationId,
                    parentPath,
                    modernName,
                    stagedBytes,
                    legacyConversion.mimeType
                ).getString("path");
                result = new JSONObject()
                    .put("createdSibling", true)
                    .put("modernPath", createdPath)
                    .put("modernName", modernName)
                    .put("modernFormat", legacyConversion.format)
                    .put("sha256", newSha256);
                result = result.put("stat", files.describeFile(createdPath));
                // Once the sibling exists, stage, backup and journal are no longer needed, because
                // the original file was never overwritten.
                stageFile.delete();
                if (backupFile != null) {
                    backupFile.delete();
                }
                if (journalFile != null) {
                    journalFile.delete();
                }
            } else if (contentUri != null) {
                // The journal is first rewritten with the new digest while still pending, then the
                // stage is written to the document and the result re-hashed; only a match marks
                // the journal committed before the temporary files are removed. An interruption
                // between these steps leaves a journal that recoverBinarySaves settles by
                // comparing the provider's digest with either version.
                try {
                    if (journalFile == null) {
                        throw new IllegalStateException("Missing local binary recovery journal.");
                    }
                    if (backupFile == null) {
                        throw new IllegalStateException("Missing local binary recovery backup.");
                    }
                    FileStore.writeJournal(journalFile, targetPath, expectedSha256, backupFile, newSha256, "pending");
                    files.writeFileToDocument(contentUri, stageFile);
                    if (!files.fingerprint(targetPath).sha256.equals(newSha256)) {
                        throw new IllegalArgumentException("The document provider changed while the file was being saved.");
                    }
                    FileStore.writeJournal(journalFile, targetPath, expectedSha256, backupFile, newSha256, "committed");
                    backupFile.delete();
                    journalFile.delete();
                    stageFile.delete();
                } catch (Throwable commitError) {
                    // The provider's current digest decides the outcome: still the original means
                    // backup and journal are discarded and the error rethrown; neither digest
                    // means the backup is kept and its path reported; already the new digest means
                    // the save counts as done and cleanup continues.
                    if (backupFile == null) {
                        throw commitError;
                    }
                    Object currentResult;
                    try {
                        // A failing fingerprint becomes null, which matches neither digest and so
                        // keeps the backup.
                        currentResult = files.fingerprint(targetPath).sha256;
                    } catch (Throwable error) {
                        currentResult = new FailureBox(error);
                    }
                    String currentSha256 = currentResult instanceof FailureBox ? null : (String) currentResult;
                    if (!Objects.equals(currentSha256, newSha256)) {
                        if (!Objects.equals(currentSha256, expectedSha256)) {
                            save.preserveBackup = true;
                            throw new IllegalStateException("The document provider changed during the write; its original backup was retained at " + backupFile.getAbsolutePath() + ".", commitError);
                        }
                        backupFile.delete();
                        if (journalFile != null) {
                            journalFile.delete();
                        }
                        throw commitError;
                    }
                    if (journalFile != null) {
                        try {
                            FileStore.writeJournal(journalFile, targetPath, expectedSha256, backupFile, newSha256, "committed");
                        } catch (Throwable ignored) {
                            // Once the new digest is observed, recording the commit is best effort.
                        }
                    }
                    backupFile.delete();
                    if (journalFile != null) {
                        journalFile.delete();
                    }
                    stageFile.delete();
                }
                result = new JSONObject().put("sha256", newSha256).put("stat", files.describeFile(targetPath));
            } else {
                // In-place commit of a plain path: a target with a legacy .doc or .xls extension
                // must not receive a modern package, so a stage that starts with "PK" is refused.
                String format = StringsKt.substringAfterLast(targetPath, '.', "").toLowerCase(Locale.ROOT);
                if ("doc".equals(format) || "xls".equals(format)) {
                    boolean modernOoxml;
                    try (FileInputStream input = new FileInputStream(stageFile)) {
                        byte[] signature = new byte[2];
                        modernOoxml = input.read(signature) == 2 && signature[0] == 'P' && signature[1] == 'K';
                    }
                    if (modernOoxml) {
                        throw new IllegalArgumentException("Legacy Office files must be saved as a modern sibling.");
                    }
                }
                String stagePath = save.stagePath;
                if (stagePath == null) {
                    ErrorReporter.illegalState("Missing local binary save stage path.");
                    return null;
                }
                // The commit receives both paths, the declared size, the new digest and the size
                // and digest the target is expected to still have.
                files.rootStorage.commit(stagePath, targetPath, save.sizeBytes, newSha256, new ExpectedFile(current.sizeBytes, expectedSha256));
                result = new JSONObject().put("sha256", newSha256).put("stat", files.describeFile(targetPath));
            }
            // The save is detached only after success; when anything above throws it stays on the
            // preview, so abort, close or destroy can still hand it to cleanup.
            preview.binarySave = null;
            // A created sibling becomes the preview's target: path, MIME type, digest and size
            // switch to the modern file, and binaryEditable is recomputed from a write-mode
            // resolve. The response adds a target object, a "local-file:" reference with both
            // parts URI-encoded, and the stat fields copied to the top level.
            if (result.optBoolean("createdSibling")) {
                String createdPath = result.getString("modernPath");
                preview.path = createdPath;
                String createdFormat = result.getString("modernFormat");
                preview.mimeType = editorMime(createdFormat);
                preview.sha256 = newSha256;
                preview.sizeBytes = result.getJSONObject("stat").getLong("size");
                boolean createdEditable = true;
                try {
                    files.resolveContentUri(createdPath, true);
                } catch (SecurityException ignored) {
                    createdEditable = false;
                }
                preview.binaryEditable = createdEditable;
                JSONObject createdStat = result.getJSONObject("stat");
                result.put(
                    "modernTarget",
                    new JSONObject().put("deviceId", getDeviceId()).put("path", createdPath)
                );
                result.put(
                    "modernReference",
                    "local-file:" + Uri.encode(getDeviceId()) + ":" + Uri.encode(createdPath)
                );
                result
                    .put("name", createdStat.getString("name"))
                    .put("size", createdStat.getLong("size"))
                    .put("modifiedAtMs", createdStat.getLong("modifiedAtMs"))
                    .put("createdAtMs", createdStat.getLong("createdAtMs"))
                    .put("type", createdStat.getString("type"));
                return result;
            }
            // For in-place saves the preview now tracks the new digest and declared size, so the
            // next begin must send the new digest as its expected value.
            preview.sha256 = newSha256;
            preview.sizeBytes = sizeBytes;
            return files.describeFile(preview.path).put("sha256", newSha256);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Abort never fails: an unknown token or a preview with no active save resolves with an empty
     * result.
     */
    private JSONObject doAbortSaveBytes(PluginCall call) {
        FilePreview preview = previews.get(call.getString("token", null));
        if (preview == null) {
            return null;
        }
        BinarySave save = preview.binarySave;
        if (save != null) {
            files.cleanup(save);
        }
        preview.binarySave = null;
        return null;
    }

    /**
     * Writes edited text as UTF-8 only when the file still matches the digest from the last
     * readText or save. Provider documents are backed up, overwritten from a synced stage,
     * verified, and restored from the backup if anything fails once the write has begun; plain
     * files are written to a hidden temporary in the same directory and renamed over the original.
     */
    private JSONObject doSaveText(PluginCall call) {
        try {
            FilePreview preview = getPreview(call);
            String contentsValue = call.getString("contents", null);
            if (contentsValue == null) {
                ErrorReporter.illegalState("Missing file contents.");
                return null;
            }
            String path = preview.path;
            String expectedDigest = preview.textDigest;
            if (expectedDigest == null) {
                ErrorReporter.illegalState("This preview cannot be edited.");
                return null;
            }
            Context context = files.context;
            FileSystemAccess storage = files.rootStorage;
            Charset charset = Charsets.UTF_8;
            byte[] contents = contentsValue.getBytes(charset);
            Uri contentUri = files.resolveContentUri(path, true);
            if (!files.matchesSha256(path, expectedDigest)) {
                ErrorReporter.illegalArgument("The file changed in another application. Reopen it before saving.");
                return null;
            }
            if (contentUri != null) {
                File backup = new File(context.getCacheDir(), "prism-text-backup-" + UUID.randomUUID() + ".tmp");
                File staged = new File(context.getCacheDir(), "prism-text-stage-" + UUID.randomUUID() + ".tmp");
                // Set once the provider may have been overwritten and needs restoring on failure.
                boolean providerWritten = false;
                try {
                    // Both files must be new; the short-circuit means a failed backup creation
                    // skips creating the stage.
                    if (!backup.createNewFile() || !staged.createNewFile()) {
                        throw new IllegalStateException("Cannot create a local text save stage.");
                    }
                    // stageBackup gets the expected text digest, no expected size, and
                    // Long.MAX_VALUE as its size cap.
                    files.stageBackup(path, backup, expectedDigest, null, Long.MAX_VALUE);
                    try (FileOutputStream output = new FileOutputStream(staged, false)) {
                        output.write(contents);
                        output.getFD().sync();
                    }
                    // Set just before writeFileToDocument, so a failure in that call or in the
                    // digest check after it triggers a restore, while earlier failures only delete
                    // the temporaries.
                    providerWritten = true;
                    files.writeFileToDocument(contentUri, staged);
                    MessageDigest expectedResult = MessageDigest.getInstance("SHA-256");
                    if (!files.matchesSha256(
                        path,
                        ArraysKt.joinToString(expectedResult.digest(contents), "", "", "", -1, "...", new ByteFormatter((byte) 5))
                    )) {
                        throw new IllegalArgumentException(
                            "The document provider changed while the file was being saved."
                        );
                    }
                    backup.delete();
                } catch (Throwable error) {
                    // A failed restore replaces the error with one naming the retained backup,
                    // keeping the restore failure as its cause.
                    Throwable failure = error;
                    if (providerWritten) {
                        try {
                            files.writeFileToDocument(contentUri, backup);
                            if (!files.matchesSha256(path, expectedDigest)) {
                                throw new IllegalArgumentException(
                                    "The document provider could not be restored to its original text."
                                );
                            }
                            backup.delete();
                        } catch (Throwable restoreError) {
                            failure = new IllegalStateException(
                                "The text provider write failed and its original backup was retained at "
                                    + backup.getAbsolutePath()
                                    + ".",
                                restoreError
                            );
                        }
                    }
                    staged.delete();
                    if (!providerWritten || !backup.exists()) {
                        backup.delete();
                    }
                    throw failure;
                }
                staged.delete();
                if (!backup.exists()) {
                    backup.delete();
                }
            } else {
                if (!path.startsWith("content://")) {
                    storage.ensureAccess();
                }
                // The temporary lives in the target's directory so renameTo stays within one
                // directory; the file's digest is checked again after writing it, right before the
                // rename.
                File target = storage.resolve(path, true).file;
                File temporary = new File(
                    target.getParentFile(),
                    ".prism-" + UUID.randomUUID() + ".tmp"
                );
                try {
                    try (FileOutputStream output = new FileOutputStream(temporary)) {
                        output.write(contents);
                        output.getFD().sync();
                    }
                    if (!files.matchesSha256(path, expectedDigest)) {
                        throw new IllegalArgumentException(
                            "The file changed in another application. Reopen it before saving."
                        );
                    }
                    storage.resolve(path, true);
                    if (!temporary.renameTo(target)) {
                        throw new IllegalStateException("Cannot replace the original file.");
                    }
                } finally {
                    // After a successful rename the temporary name no longer exists and delete
                    // does nothing; after a failure it removes the partial file.
                    temporary.delete();
                }
            }
            // The new textDigest comes from the same UTF-8 bytes that were written, so the next
            // save compares against them.
            byte[] savedBytes = contentsValue.getBytes(charset);
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            preview.textDigest = ArraysKt.joinToString(digest.digest(savedBytes), "", "", "", -1, "...", new ByteFormatter((byte) 5));
            return files.describeFile(preview.path);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Removing the token first makes later calls with it fail as closed; an active save is handed
     * to cleanup, and an unknown token is ignored.
     */
    private JSONObject doClosePreview(PluginCall call) {
        FilePreview preview = previews.remove(call.getString("token", null));
        if (preview != null && preview.binarySave != null) {
            files.cleanup(preview.binarySave);
        }
        return null;
    }

    /**
     * Builds the view intent on the worker and starts it on the UI thread; failures while building
     * reject here, failures while starting reject in openExternalIntent.
     */
    private void doOpenExternal(PluginCall call) {
        try {
            Intent intent = files.buildViewIntent(target(call));
            getActivity().runOnUiThread(() -> openExternalIntent(intent, call));
        } catch (Exception e) {
            call.reject(e.getMessage(), null, e, null);
        }
    }

    /**
     * Any launch failure, such as no activity handling the intent, is reported with a fixed
     * message while the exception is kept as cause.
     */
    public void openExternalIntent(Intent intent, PluginCall call) {
        try {
            getActivity().startActivity(intent);
            call.resolve();
        } catch (Exception e) {
            call.reject("No installed application can open this file.", null, e, null);
        }
    }

    /**
     * Returns the integer argument, or the default when it is absent; a null from getInt is
     * reported as an invalid argument naming the parameter.
     */
    private int intArg(PluginCall call, String name, int defaultValue) {
        Integer value = call.getInt(name, defaultValue);
        if (value != null) {
            return value;
        }
        ErrorReporter.invalidArgument("Invalid numeric argument: ", name);
        return 0;
    }

    // Rethrows checked exceptions without wrapping them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original Throwable is thrown unchanged;
        // callers write throw rethrow(...) so the compiler treats that branch as ending.
        throw (T) thrown;
    }
}
