/*
 * Serves many unrelated roles through one class: the type byte records which constructor built the
 * object, and the primary and secondary slots hold whatever that role needs. Each interface method
 * casts the slots back to those types, so calling a method on an instance built for another role
 * throws ClassCastException. The roles include delivering messaging intents, either in-process
 * through an executor or by binding to one shared service connection. They also include queueing
 * start and stop work on a task executor, checking whether a document Uri is a directory, and
 * collecting emoji spans. The remaining roles supply built values, encode with a class-to-encoder
 * map, forward action-mode callbacks, and turn an HTTP channel-list response into a result map.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;

import androidx.work.impl.WorkDatabase_Impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessengerIpcClient implements ResponseCallback, EmojiProcessCallback, ValueSupplier, TaskRemovalCallback {
    /**
     * Among the methods shown, only get() reads type, to choose between its case 8 and its
     * default. Fixed-type constructors use 11 (no arguments), 1 (Context), 12 (processor and
     * executor), 13 (bridge command) and 14 (binder). The others take the type as a parameter.
     */
    public final byte type;
    /**
     * The (Object, Object, byte) constructor stores its first argument here in secondary and its
     * second in primary. The (byte, Object, Object, boolean) constructor keeps argument order.
     */
    public Object primary;
    public Object secondary;

    /**
     * LOCK guards the lazy creation of clientInstance, which every bindService call then reuses.
     */
    public static final Object LOCK = new Object();
    public static WithinAppServiceConnection clientInstance;

    /**
     * Shares one lazily created WithinAppServiceConnection connection across all callers; creation happens under LOCK so
     * concurrent first calls still produce a single instance.
     */
    public static PlayTask bindService(Context context, Intent intent, boolean isForeground) {
        // Level 3 is Log.DEBUG, so the message is written only when debug logging is enabled for
        // the tag.
        if (Log.isLoggable("FirebaseMessaging", 3)) {
            Log.d("FirebaseMessaging", "Binding to service");
        }
        WithinAppServiceConnection connection;
        synchronized (LOCK) {
            connection = clientInstance;
            if (connection == null) {
                connection = new WithinAppServiceConnection(context);
                clientInstance = connection;
            }
        }
        // In the foreground path the intent is marked with the wakeful extra while the
        // WakeLockHolder.e lock is held. WakeLockHolder.f.a() is called only when the intent was
        // not already marked, so resending a marked intent does not call it again.
        if (isForeground) {
            if (ServiceStarter.f().h(context)) {
                synchronized (WakeLockHolder.e) {
                    WakeLockHolder.c(context);
                    boolean booleanExtra = intent.getBooleanExtra("com.google.firebase.iid.WakeLockHolder.wakefulintent", false);
                    intent.putExtra("com.google.firebase.iid.WakeLockHolder.wakefulintent", true);
                    if (!booleanExtra) {
                        WakeLockHolder.f.a();
                    }
                    // The MessagingCompletionListener continuation runs when the delivery task completes, whatever its
                    // outcome.
                    connection.b(intent).g(new MessagingCompletionListener(intent, (byte) 12));
                }
            } else {
                // Without the ServiceStarter check passing, the intent is still delivered, but
                // nothing waits on the result.
                connection.b(intent);
            }
            // Foreground callers get FileNames.m(-1) at once rather than the delivery's own task.
            return FileNames.m(-1);
        }
        // Background callers get the delivery task continued on a DirectExecutor with an
        // ErrorReporter.
        return connection.b(intent).i(new DirectExecutor((byte) 2), new ErrorReporter((byte) 15));
    }

    /**
     * The work is not done here: a SwitchRunnable holding this object, the token and the helper is
     * posted to the TaskExecutor in secondary. A null event throws before anything is queued.
     */
    public final void enqueueAdd(StartStopToken event, SystemHelper helper) {
        event.getClass();
        ((TaskExecutor) this.secondary).c(new SwitchRunnable(this, event, helper, (byte) 26));
    }

    /**
     * The stop request runs later on the executor, as a StopWorkRunnable for the Processor in
     * primary, with false and i passed through unchanged.
     */
    public final void enqueueRemove(StartStopToken event, int i) {
        event.getClass();
        ((TaskExecutor) this.secondary).c(new StopWorkRunnable((Processor) this.primary, event, false, i));
    }

    /**
     * Only the mime_type column is queried, and the method returns true only when the first row
     * holds exactly the directory MIME type. An empty cursor, a null value, a null cursor or any
     * query exception all leave str null, giving false.
     */
    public final boolean isDocumentDirectory() {
        Context context = (Context) this.primary;
        Uri uri = (Uri) this.secondary;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        String str = null;
        try {
            cursor = contentResolver.query(uri, new String[]{"mime_type"}, null, null, null);
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                str = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.w("DocumentFile", "Failed query: " + e);
        } finally {
            // While closing, a RuntimeException is rethrown and a checked exception is dropped, so
            // a close failure never changes a result already found.
            if (cursor != null) {
                try {
                    KotlinHelpers.n(cursor);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    // checked failures while closing are ignored
                }
            }
        }
        return "vnd.android.document/directory".equals(str);
    }

    @Override
    public final boolean addSpan(CharSequence charSequence, int i, int i2, TypefaceEmojiRasterizer emoji) {
        // An emoji with bit 4 set in c gets no span, but the method still returns true.
        if ((emoji.c & 4) > 0) {
            return true;
        }
        // The text is wrapped lazily on the first emoji. An existing Spannable is wrapped directly
        // and anything else is copied into a SpannableString. Later calls reuse the same wrapper,
        // so every span lands on the object getText returns.
        if (((UnprecomputeTextOnModificationSpannable) this.primary) == null) {
            this.primary = new UnprecomputeTextOnModificationSpannable(charSequence instanceof Spannable ? (Spannable) charSequence : new SpannableString(charSequence));
        }
        PhoneControlKind phoneControlKind = (PhoneControlKind) this.secondary;
        phoneControlKind.getClass();
        ((UnprecomputeTextOnModificationSpannable) this.primary).setSpan(new EmojiSpan(emoji), i, i2, 33);
        return true;
    }

    @Override
    public final Object get() {
        // Each call builds a new object. Type 8 pairs the Context in primary's c field with the
        // provider's current value. Every other type builds an rq0 from fresh helpers, va.f,
        // primary's supplied value cast to vr0, and the secondary supplier itself.
        switch (this.type) {
            case 8:
                return new df0((Context) ((d2) this.primary).c, ((DependencyProvider) this.secondary).get());
            default:
                nk0 factory = new nk0();
                SystemHelper helper = new SystemHelper((byte) 10);
                Object obj = ((ValueSupplier) this.primary).get();
                ValueSupplier valueSupplier = (ValueSupplier) this.secondary;
                vr0 source = (vr0) obj;
                va defaults = va.f;
                return new rq0(factory, helper, defaults, source, valueSupplier);
        }
    }

    public MessengerIpcClient() {
        this.type = (byte) 11;
    }

    public MessengerIpcClient(Object obj, Object obj2, byte b) {
        this.type = b;
        this.secondary = obj;
        this.primary = obj2;
    }

    /**
     * This is the intent-delivery setup used by dispatchIntent: the context plus a DirectExecutor.
     */
    public MessengerIpcClient(Context context) {
        this.type = (byte) 1;
        this.primary = context;
        this.secondary = new DirectExecutor((byte) 2);
    }

    public MessengerIpcClient(Processor jobScheduler, TaskExecutor executor) {
        this.type = (byte) 12;
        jobScheduler.getClass();
        executor.getClass();
        this.primary = jobScheduler;
        this.secondary = executor;
    }

    public MessengerIpcClient(byte b, Object obj, Object obj2, boolean z) {
        this.type = b;
        this.primary = obj;
        this.secondary = obj2;
    }

    /**
     * Type 7 pairs the database with an empty identity-based set, whose members compare by
     * reference rather than equals. Any other type gets an EntityInsertionAdapter over the same
     * database.
     */
    public MessengerIpcClient(WorkDatabase_Impl database, byte b) {
        this.type = b;
        switch (b) {
            case 7:
                this.primary = database;
                Set newSetFromMap = Collections.newSetFromMap(new IdentityHashMap());
                newSetFromMap.getClass();
                this.secondary = newSetFromMap;
                return;
            default:
                this.primary = database;
                this.secondary = new EntityInsertionAdapter(database, (byte) 3);
                return;
        }
    }

    /**
     * The holder in primary is the key that removeListener later deletes from the bridge command's
     * map. A null bridgeCommand throws NullPointerException.
     */
    public MessengerIpcClient(FileBridgeCommand bridgeCommand, PendingResultHolder resultHolder) {
        this.type = (byte) 13;
        this.primary = resultHolder;
        Objects.requireNonNull(bridgeCommand);
        this.secondary = bridgeCommand;
    }

    /**
     * Exactly one slot ends up non-null: primary holds a Messenger for the IMessenger descriptor,
     * and secondary holds a compat proxy for IMessengerCompat. Any other descriptor, including
     * null, which String.valueOf logs as "null", throws RemoteException.
     */
    public MessengerIpcClient(IBinder iBinder) throws RemoteException {
        this.type = (byte)14;

        String descriptor = iBinder.getInterfaceDescriptor();
        if (Objects.equals(descriptor, "android.os.IMessenger")) {
            this.primary = new Messenger(iBinder);
            this.secondary = null;
        } else if (Objects.equals(descriptor, "com.google.android.gms.iid.IMessengerCompat")) {
            this.secondary = new MessengerCompatProxy(iBinder);
            this.primary = null;
        } else {
            Log.w("MessengerIpcClient", "Invalid interface descriptor: ".concat(String.valueOf(descriptor)));
            throw new RemoteException();
        }
    }

    /**
     * Encoder lookup uses the exact runtime class, so a subclass without its own registration
     * fails with EncodingException.
     */
    public final void encode(Object obj, ByteArrayOutputStream byteArrayOutputStream) throws IOException {
        HashMap hashMap = (HashMap) this.primary;
        // Primary is the class-to-encoder map used for lookup. Secondary is a second map handed
        // only to the encoder context.
        ProtobufEncoderContext encoderContext = new ProtobufEncoderContext(byteArrayOutputStream, hashMap, (HashMap) this.secondary);
        Encoder encoder = (Encoder) hashMap.get(obj.getClass());
        if (encoder != null) {
            encoder.encode(obj, encoderContext);
        } else {
            throw new EncodingException("No encoder for " + obj.getClass());
        }
    }

    /**
     * The wrapped framework callback is told first. A pending y callback is then removed from the
     * decor view if x is set. If w exists, any running animation in z is cancelled before a fade
     * to alpha 0 starts, and the fade is stored in z so a later call can cancel it.
     */
    public final void onActionModeDestroyed(SupportActionMode mode) {
        ActionModeCallbackWrapper wrapper = (ActionModeCallbackWrapper) this.primary;
        ((ActionMode.Callback) wrapper.d).onDestroyActionMode(wrapper.c(mode));
        AppCompatDelegateImpl delegate = (AppCompatDelegateImpl) this.secondary;
        if (delegate.x != null) {
            delegate.n.getDecorView().removeCallbacks(delegate.y);
        }
        if (delegate.w != null) {
            ViewPropertyAnimatorCompat animation = delegate.z;
            if (animation != null) {
                animation.b();
            }
            ViewPropertyAnimatorCompat fadeOut = ViewCompat.a(delegate.w);
            fadeOut.a(0.0f);
            delegate.z = fadeOut;
            fadeOut.d(new b7(this, (byte) 2));
        }
        delegate.v = null;
        View view = delegate.B;
        WeakHashMap weakHashMap = ViewCompat.a;
        view.requestApplyInsets();
        delegate.H();
    }

    @Override
    public final void onFailure(Call request, IOException iOException) {
        // Every transport failure becomes a network_error map whose message carries the exception
        // text.
        HashMap hashMap = new HashMap();
        hashMap.put("message", "Request failed: " + iOException.getMessage());
        hashMap.put("error", "network_error");
        ((UpdaterResultCallback) this.primary).a(hashMap);
    }

    public final boolean prepareActionMode(SupportActionMode mode, Menu menu) {
        View view = ((AppCompatDelegateImpl) this.secondary).B;
        WeakHashMap weakHashMap = ViewCompat.a;
        view.requestApplyInsets();
        ActionModeCallbackWrapper wrapper = (ActionModeCallbackWrapper) this.primary;
        ActionMode.Callback callback = (ActionMode.Callback) wrapper.d;
        SupportActionModeWrapper actionMode = wrapper.c(mode);
        SimpleArrayMap menus = (SimpleArrayMap) wrapper.g;
        // Wrappers are cached per framework menu in g, so repeated prepares reuse one
        // MenuWrapperICS instead of building a new one.
        Menu wrappedMenu = (Menu) menus.get(menu);
        if (wrappedMenu == null) {
            wrappedMenu = new MenuWrapperICS((Context) wrapper.e, (MenuBuilder) menu);
            menus.put(menu, wrappedMenu);
        }
        return callback.onPrepareActionMode(actionMode, wrappedMenu);
    }

    @Override
    public final void onResponse(Call request, HttpResponse response) {
        CapgoUpdater bundleDeleteTask = (CapgoUpdater) this.secondary;
        UpdaterResultCallback callback = (UpdaterResultCallback) this.primary;
        // The body is closed on every return path. A null body is read as "", which a successful
        // response then reports as no_response_body.
        try (ResponseContent body = response.body) {
            String text = body != null ? body.string() : "";
            // Checks run in a fixed order: the updater's own response check, then HTTP status,
            // then an empty body, then parsing. For example, a 500 response that passes f() yields
            // message "Server error: 500" with error response_error.
            ResponseCheckResult result = bundleDeleteTask.f(response, text);
            if (result.a) {
                HashMap hashMap = new HashMap();
                hashMap.put("message", (String) result.c);
                hashMap.put("error", (String) result.b);
                callback.a(hashMap);
                return;
            }
            if (!response.isSuccessful()) {
                HashMap hashMap2 = new HashMap();
                hashMap2.put("message", "Server error: " + response.code);
                hashMap2.put("error", "response_error");
                callback.a(hashMap2);
                return;
            }
            if (text.isEmpty()) {
                HashMap hashMap3 = new HashMap();
                hashMap3.put("message", "Empty response body");
                hashMap3.put("error", "no_response_body");
                callback.a(hashMap3);
                return;
            }
            try {
                HashMap channels = CapgoUpdater.W(text);
                bundleDeleteTask.a.c("Channels listed successfully");
                callback.a(channels);
            } catch (JSONException e) {
                // When channel parsing fails, the body is read as a plain JSON object. An error
                // field is forwarded, with a default message if none is given. Any other object
                // becomes parse_error.
                try {
                    JSONObject jSONObject = new JSONObject(text);
                    if (jSONObject.has("error")) {
                        HashMap hashMap4 = new HashMap();
                        hashMap4.put("error", jSONObject.getString("error"));
                        if (jSONObject.has("message")) {
                            hashMap4.put("message", jSONObject.getString("message"));
                        } else {
                            hashMap4.put("message", "server did not provide a message");
                        }
                        callback.a(hashMap4);
                        return;
                    }
                    HashMap hashMap5 = new HashMap();
                    hashMap5.put("message", "Unexpected channels response format");
                    hashMap5.put("error", "parse_error");
                    callback.a(hashMap5);
                    return;
                } catch (JSONException e2) {
                    // If even plain parsing fails, the second exception is attached to the first,
                    // and the reported message uses the first exception's text.
                    e.addSuppressed(e2);
                    HashMap hashMap6 = new HashMap();
                    hashMap6.put("message", "JSON parse error: " + e.getMessage());
                    hashMap6.put("error", "parse_error");
                    callback.a(hashMap6);
                    return;
                }
            }
        }
    }

    @Override
    public final void removeListener(xx0 result) {
        ((Map) ((FileBridgeCommand) this.secondary).secondary).remove((PendingResultHolder) this.primary);
    }

    /**
     * Base64 flag 0 is Base64.DEFAULT. The decoded bytes replace the text extra, so downstream
     * code sees only rawData.
     */
    public final PlayTask dispatchIntent(Intent intent) {
        String stringExtra = intent.getStringExtra("gcm.rawData64");
        if (stringExtra != null) {
            intent.putExtra("rawData", Base64.decode(stringExtra, 0));
            intent.removeExtra("gcm.rawData64");
        }
        Context context = (Context) this.primary;
        DirectExecutor executor = (DirectExecutor) this.secondary;
        boolean booleanValue = PlatformVersion.C() ? true : false;
        int i = 1;
        // Service binding is used only when PlatformVersion.C() holds and the app targets API 26 or higher.
        if (!booleanValue || context.getApplicationInfo().targetSdkVersion < 26) {
            i = 0;
        }
        // 268435456 is Intent.FLAG_RECEIVER_FOREGROUND.
        boolean isForeground = (intent.getFlags() & 268435456) != 0;
        // Foreground intents, or cases where binding is not allowed, run an IntentDeliveryCallable
        // on the executor followed by a DeliveryContinuation. As a result, this call reaches
        // bindService only with isForeground false.
        return (i == 0 || isForeground) ? FileNames.g(executor, new IntentDeliveryCallable(context, intent, (byte) 0)).j(executor, new DeliveryContinuation(context, intent, isForeground)) : bindService(context, intent, isForeground);
    }

    @Override
    public final Object getText() {
        // The result is null until addSpan has wrapped the text for its first emoji.
        return (UnprecomputeTextOnModificationSpannable) this.primary;
    }
}
