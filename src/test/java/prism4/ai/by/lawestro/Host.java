package prism4.ai.by.lawestro;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.webkit.CookieManager;
import backend.Backend;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import unnamed.JSObject;
import unnamed.PluginCall;

/**
 * The parts of the Android host that aren't here, played for the start command and the tests: MainActivity through
 * its lifecycle, page calls through the bridge, the services and receivers the app starts, notifications, alarms and
 * the backend stand-in. Every outcome goes to {@code out} as a JSON line.
 */
public final class Host {
    public final Backend backend;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    public final Application app;
    /** The host's MediaStore, where the app's downloads go on API 29+. */
    public final MediaStoreHost media;
    private final Consumer<String> out;
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final java.util.Set<Class<?>> started = new java.util.HashSet<>();
    private final List<PluginCall> listeners = new ArrayList<>();
    private final Map<PluginCall, Integer> seen = new HashMap<>();
    private final Map<String, Notification> shown = new LinkedHashMap<>();
    private int startId;
    /** Another app's document provider (pickers and shares hand the app its documents). */
    public DocumentsHost documents;
    /** Calls waiting on a permission prompt, reported when they settle; the prompt last answered. */
    private final List<PluginCall> waiting = new ArrayList<>();
    private org.robolectric.shadows.ShadowActivity.PermissionsRequest answered;

    private static Backend shared;

    /** One backend stand-in per run; the agent browser's sign-in origins (a setting read once) point at it. */
    private static synchronized Backend backend() throws Exception {
        // Synchronized, so tests on several threads still share one backend; the origins property
        // is set before any MainActivity is built in this JVM.
        if (shared == null) {
            shared = new Backend().start();
            System.setProperty("prism.auth.origins", shared.origin());
        }
        return shared;
    }

    public Host(Consumer<String> out) throws Exception {
        this.out = out;
        this.backend = backend();
        // Each new Host takes over the shared backend's report, so backend lines go to the latest
        // Host's out only.
        backend.report = line -> out.accept("{\"backend\":" + line + "}");
        this.app = RuntimeEnvironment.getApplication();
        // Shared storage as on a phone: mounted (Robolectric starts it "removed"), one volume; all-files access as granted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("storage");
        this.documents = Robolectric.buildContentProvider(DocumentsHost.class).create(DocumentsHost.AUTHORITY).get();
        // The manifest's FileProvider, which Robolectric doesn't register here (it reads components from the aapt apk).
        android.content.pm.ProviderInfo files = new android.content.pm.ProviderInfo();
        files.authority = app.getPackageName() + ".fileprovider";
        files.name = androidx.core.content.FileProvider.class.getName();
        files.packageName = app.getPackageName();
        files.applicationInfo = app.getApplicationInfo();
        files.grantUriPermissions = true;
        files.metaData = new android.os.Bundle();
        files.metaData.putInt("android.support.FILE_PROVIDER_PATHS", R.xml.file_paths);
        shadowOf(app.getPackageManager()).addOrUpdateProvider(files);
        Robolectric.buildContentProvider(androidx.core.content.FileProvider.class).create(files);
        this.media = Robolectric.buildContentProvider(MediaStoreHost.class).create("media").get();
        // A microphone reads in real time (20 ms of 16 kHz PCM16 per 640 bytes), a quiet 440 Hz tone; Robolectric's answers at once.
        org.robolectric.shadows.ShadowAudioRecord.setSourceProvider(record -> new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // 16 kHz PCM16 is 32 bytes per ms, so size / 32 ms is real time: 640 bytes
                    // sleep 20 ms. At least 1 ms, so small reads still wait.
                    Thread.sleep(Math.max(1, size / 32));
                } catch (InterruptedException e) {
                    // The interrupt flag is set again, so the thread that reads the microphone can
                    // see it and stop.
                    Thread.currentThread().interrupt();
                }
                tone(data, offset, size, 1000);
                return size;
            }
        });
        // A phone's built-in earpiece and speaker, the devices a call can be routed to.
        android.media.AudioManager audio = (android.media.AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setAvailableCommunicationDevices(java.util.Arrays.asList(
                org.robolectric.shadows.AudioDeviceInfoBuilder.newBuilder().setType(android.media.AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build(),
                org.robolectric.shadows.AudioDeviceInfoBuilder.newBuilder().setType(android.media.AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()));
        // The device's default ringtone (a phone has one set): a 30 s sound Robolectric's MediaPlayer can prepare and loop.
        android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.System.RINGTONE, "content://media/internal/audio/media/1");
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(android.provider.Settings.System.DEFAULT_RINGTONE_URI.toString()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(30000, 0));
        // What the app plays to the call (its AudioTrack writes, from the media socket's thread): reported by pump.
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        // As Android: letting a service go doesn't tell the connection it disconnected (only the service's death does).
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // setup runs the activity through create, start and resume; pump then runs what that
        // started.
        this.controller = Robolectric.buildActivity(MainActivity.class).setup();
        this.activity = controller.get();
        pump();
    }

    /** A 440 Hz tone as 16 kHz 16-bit mono PCM, into data[offset, offset + size). */
    static void tone(byte[] data, int offset, int size, int amplitude) {
        // Two bytes per sample, low byte first; an odd trailing byte is left as it was.
        for (int i = 0; i + 1 < size; i += 2) {
            // Sample n = i / 2 at 16000 per second; amplitude 1000 of 32767. Example: i = 2 gives
            // 1000 · sin(2π · 440 / 16000) ≈ 172.
            short v = (short) (amplitude * Math.sin(2 * Math.PI * 440 * (i / 2) / 16000.0));
            data[offset + i] = (byte) v;
            data[offset + i + 1] = (byte) (v >> 8);
        }
    }

    /** The page is signed in at the origin as this user (a `*.session_token` cookie from the backend stand-in). */
    public void signIn(String origin, String userId) {
        CookieManager.getInstance().setCookie(origin, Backend.COOKIE_NAME + "=" + backend.signIn(userId));
    }

    /** A page call through the bridge; waits until it settles (or the time is up) and reports it. */
    public PluginCall call(String plugin, String method, JSONObject data) throws Exception {
        // A prompt left unanswered by an earlier call doesn't stop the wait; one this call raises does.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest before = prompt();
        // The prompt already up before this call; only a newer one means this call is waiting on
        // the user.
        PluginCall call = activity.getBridge().callPluginMethod(plugin, method, new JSObject(data.toString()));
        // A listener never settles; it is kept so reportEvents can report what it receives.
        if ("addListener".equals(method)) {
            listeners.add(call);
            pump();
            return call;
        }
        long end = System.currentTimeMillis() + 15000;
        // Waits up to 15 s, until the call settles, raises a new permission prompt or starts an
        // activity for a result.
        while (!call.isSettled() && System.currentTimeMillis() < end && (prompt() == null || prompt() == before) && forResult() == null) {
            pump();
            Thread.sleep(5);
        }
        // One more pump, so whatever the settling scheduled has run before the outcome is judged.
        pump();
        if (!call.isSettled() && prompt() != null && prompt() != before) {
            // The user is asked for a permission: the call is reported when it settles after the answer.
            waiting.add(call);
            out.accept(new JSONObject().put("plugin", plugin).put("method", method).put("pending", true)
                    .put("permissions", new org.json.JSONArray(prompt().requestedPermissions)).toString());
            return call;
        }
        if (!call.isSettled() && forResult() != null) {
            // An activity was started for its result (e.g. the document picker): reported when it settles after that.
            waiting.add(call);
        }
        report(call);
        return call;
    }

    private void report(PluginCall call) {
        try {
            JSONObject line = new JSONObject().put("plugin", call.pluginId).put("method", call.methodName);
            if (!call.isSettled()) {
                line.put("pending", true);
            } else if (call.isRejected()) {
                line.put("error", call.errorMessage).put("code", call.errorCode);
            } else {
                line.put("result", call.getResult());
            }
            out.accept(line.toString());
        } catch (Exception ignored) {
        }
    }

    /** The permission prompt the app has up and nobody answered yet, or null. */
    private org.robolectric.shadows.ShadowActivity.PermissionsRequest prompt() {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
        // A prompt already answered counts as none: Robolectric keeps returning the last request.
        return last == answered ? null : last;
    }

    /** The user answers the permission prompt the app has up: allows or denies everything it asks for. */
    public List<PluginCall> answerPermissions(boolean grant) throws Exception {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = prompt();
        if (request == null) {
            throw new IllegalStateException("no permission prompt");
        }
        // Marked answered before the result is dispatched, so the pumps it triggers don't see the
        // same prompt as still open.
        answered = request;
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
        out.accept(new JSONObject().put("permissions", new org.json.JSONArray(request.requestedPermissions)).put("granted", grant).toString());
        // Taken before pump, which removes settled calls from waiting and reports them; the copy
        // is filtered to those that settled.
        List<PluginCall> asked = new ArrayList<>(waiting);
        // As Activity.dispatchRequestPermissionsResult does: the prompt is closed, so the app may ask again.
        org.robolectric.util.ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        pump();
        asked.removeIf(call -> !call.isSettled());
        return asked;
    }

    /** A push message as the push service delivers it, to the app's messaging service. */
    public void push(JSONObject data) throws Exception {
        // Every value goes in as a string extra, as push data is a map of strings.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, PrismFirebaseMessagingService.class);
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            intent.putExtra(key, data.get(key).toString());
        }
        startService(intent);
    }

    public void newToken(String token) {
        // Delivered like a push, through the same start of the messaging service.
        startService(new Intent("com.google.firebase.messaging.NEW_TOKEN").setClass(app, PrismFirebaseMessagingService.class).putExtra("token", token));
    }

    /** The app's process died mid-work (nothing cleaned up) and the user opens the app again: a new MainActivity. */
    public void relaunch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        pump();
    }

    /** The app leaves the screen (MainActivity paused and stopped) or comes back to it. */
    public void visible(boolean on) {
        if (on) {
            controller.restart().resume();
        } else {
            controller.pause().stop();
        }
        pump();
    }

    /** The page's WebView requests a URL: the WebViewClient the app installed answers it; the response is reported. */
    public JSONObject fetch(String url, String method, Map<String, String> headers) throws Exception {
        unnamed.Bridge bridge = activity.getBridge();
        android.webkit.WebResourceRequest request = new android.webkit.WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return headers; }
        };
        android.webkit.WebResourceResponse response = bridge.webViewClient.shouldInterceptRequest(bridge.webView, request);
        JSONObject line = new JSONObject().put("fetch", url);
        if (response != null) {
            byte[] body = response.getData() == null ? new byte[0] : kotlin.io.ByteStreamsKt.readBytes(response.getData());
            line.put("status", response.getStatusCode()).put("mimeType", response.getMimeType())
                    .put("headers", new JSONObject(response.getResponseHeaders())).put("length", body.length)
                    .put("body", response.getMimeType().startsWith("image/") ? "" : new String(body, "UTF-8"));
        }
        out.accept(line.toString());
        return line;
    }

    /** The page's WebView starts loading a page (a reload or navigation), as it tells the WebViewClient. */
    public void pageStarted() {
        unnamed.Bridge bridge = activity.getBridge();
        bridge.webViewClient.onPageStarted(bridge.webView, bridge.serverUrl, null);
        pump();
    }

    /** The user switches "All files access" for the app on or off in Settings. */
    public void allFilesAccess(boolean granted) {
        shadowOf((android.app.AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), granted ? android.app.AppOpsManager.MODE_ALLOWED : android.app.AppOpsManager.MODE_ERRORED);
    }

    /** The activity the app last started for a result (e.g. the document picker) finishes with this result. */
    public void activityResult(int resultCode, Intent data) {
        // Answers the request the app is still waiting on; the next line drops it so forResult
        // doesn't return it again.
        shadowOf(activity).receiveResult(forResult(), resultCode, data);
        shadowOf(activity).getNextStartedActivityForResult();
        pump();
    }

    /** The activity the app started for a result that hasn't answered yet, or null. */
    private Intent forResult() {
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        // Skips entries that expect no result: a negative request code, or an explicit component.
        while ((started = shadowOf(activity).peekNextStartedActivityForResult()) != null
                && (started.requestCode < 0 || started.intent.getComponent() != null)) {
            // A plain startActivity, or the app's own screen a notification tap opens (recorded with request code 0): no result.
            shadowOf(activity).getNextStartedActivityForResult();
        }
        return started == null ? null : started.intent;
    }

    /** An intent sent to one of the app's activities, services or receivers, as Android or adb would. */
    public void send(String kind, Intent intent) {
        if ("activity".equals(kind)) {
            // NEW_TASK, as an activity started from the application context needs.
            app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if ("service".equals(kind)) {
            app.startService(intent);
        } else if ("bind".equals(kind) || "unbind".equals(kind)) {
            bind(intent, "bind".equals(kind));
        } else {
            app.sendBroadcast(intent);
        }
        pump();
    }

    /**
     * Android binds a service or lets it go, as it does for an accessibility service the user switches on or off in
     * Settings: bound, an accessibility service is told it is connected; let go, it is unbound and destroyed.
     */
    @SuppressWarnings("unchecked")
    public void bind(Intent intent, boolean on) {
        // Keyed by class: a second bind of a running service does nothing, and an unbind of one
        // not bound does nothing.
        Class<?> type = classOf(intent);
        ServiceController<? extends Service> running = services.get(type);
        if (on && running == null) {
            running = Robolectric.buildService((Class<? extends Service>) type, intent).create();
            services.put(type, running);
            running.bind();
            // onServiceConnected is protected in AccessibilityService, so it is reached by
            // reflection.
            if (running.get() instanceof android.accessibilityservice.AccessibilityService) {
                try {
                    java.lang.reflect.Method connected = android.accessibilityservice.AccessibilityService.class.getDeclaredMethod("onServiceConnected");
                    connected.setAccessible(true);
                    connected.invoke(running.get());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            report("bound", intent);
        } else if (!on && running != null) {
            services.remove(type);
            running.unbind().destroy();
            report("unbound", intent);
        }
        pump();
    }

    /** Settings as the user left them (the app's settings screens aren't in the repo): values written to a preferences file. */
    public void prefs(String file, JSONObject values) throws Exception {
        android.content.SharedPreferences.Editor editor = app.getSharedPreferences(file, 0).edit();
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = values.get(key);
            // A JSON null removes the key.
            if (value == JSONObject.NULL) {
                editor.remove(key);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                // Every number is stored as a long, whatever its size in the JSON.
                editor.putLong(key, ((Number) value).longValue());
            } else {
                editor.putString(key, String.valueOf(value));
            }
        }
        editor.commit();
    }

    /** A preferences file's current content, as a JSON line. */
    public JSONObject prefs(String file) throws Exception {
        // A TreeMap gives the keys in sorted order, so the line is the same from run to run.
        JSONObject line = new JSONObject(new java.util.TreeMap<>(app.getSharedPreferences(file, 0).getAll()));
        out.accept(new JSONObject().put("prefs", file).put("values", line).toString());
        return line;
    }

    /** A public static call with the app's context (`package.Class.method`), for the app's calls no code in the repo makes. */
    public Object invoke(String name) throws Exception {
        int dot = name.lastIndexOf('.');
        // The method must be public, static and take exactly one Context.
        Object result = Class.forName(name.substring(0, dot)).getMethod(name.substring(dot + 1), Context.class).invoke(null, app);
        out.accept(new JSONObject().put("invoked", name).put("result", result == null ? JSONObject.NULL : result).toString());
        pump();
        return result;
    }

    private void startService(Intent intent) {
        app.startService(intent);
        pump();
    }

    /** A tap on a posted notification (action < 0) or on one of its actions. */
    public void tap(String key, int action) throws Exception {
        Notification notification = shown.get(key);
        if (notification == null) {
            throw new IllegalArgumentException("no notification " + key);
        }
        // -2: the full-screen intent, which Android sends itself when the device is locked.
        PendingIntent intent = action == -2 ? notification.fullScreenIntent : action < 0 ? notification.contentIntent : notification.actions[action].actionIntent;
        // -1 (any negative other than -2) sends the content intent; 0 and up send that action's
        // intent.
        intent.send();
        pump();
    }

    /** Moves the clock on and fires the alarms that are then due. */
    public void fireAlarms(long advanceMs) throws Exception {
        if (advanceMs > 0) {
            // The clock only moves forward; 0 fires what is already due.
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(advanceMs));
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // A copy, since firing an alarm may schedule or cancel others.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            // RTC alarms are due by the wall clock; the others by elapsedRealtime.
            boolean wall = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            if (alarm.getTriggerAtMs() <= (wall ? System.currentTimeMillis() : android.os.SystemClock.elapsedRealtime())) {
                out.accept(new JSONObject().put("alarm", alarm.getTriggerAtMs()).toString());
                alarms.fireAlarm(alarm);
            }
        }
        pump();
    }

    private final java.util.WeakHashMap<android.view.TextureView, Boolean> textured = new java.util.WeakHashMap<>();
    private long touchDown;

    /** A TextureView gets its SurfaceTexture when first drawn, which never happens here: each one on screen gets one now. */
    private boolean giveTextures(android.view.View view) {
        boolean any = false;
        // A weak map: each TextureView gets a texture once, and views that were dropped don't stay
        // in memory through it.
        if (view instanceof android.view.TextureView texture && texture.getSurfaceTextureListener() != null && textured.put(texture, true) == null) {
            texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), texture.getWidth(), texture.getHeight());
            any = true;
        } else if (view instanceof android.view.ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                any |= giveTextures(group.getChildAt(i));
            }
        }
        return any;
    }

    /** A finger on the screen at (x, y) window pixels: action down, move, up or cancel. */
    public void touch(String action, float x, float y) {
        // The index is the MotionEvent action code: down 0, up 1, move 2, cancel 3; an unknown
        // name gives -1.
        int code = List.of("down", "up", "move", "cancel").indexOf(action);
        long now = android.os.SystemClock.uptimeMillis();
        // The down time is kept for every event of the gesture that follows.
        if (code == 0) {
            touchDown = now;
        }
        android.view.MotionEvent event = android.view.MotionEvent.obtain(touchDown, now, code, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        pump();
    }

    /** The soft keyboard types text into the focused editor, or sends its editor action (e.g. 3 search). */
    public void keyboard(String text, int editorAction) {
        android.view.View focused = editor(activity.getWindow().getDecorView());
        android.view.inputmethod.InputConnection connection = focused == null || !focused.onCheckIsTextEditor() ? null
                : focused.onCreateInputConnection(new android.view.inputmethod.EditorInfo());
        if (connection == null) {
            throw new IllegalStateException("no editor has the keyboard");
        }
        // A null text only sends the editor action; an editorAction of 0 or less sends none.
        if (text != null) {
            connection.commitText(text, 1);
        }
        if (editorAction > 0) {
            connection.performEditorAction(editorAction);
        }
        pump();
    }

    private static android.view.View editor(android.view.View view) {
        // Depth-first: the first focused view that is a text editor.
        if (view.isFocused() && view.onCheckIsTextEditor()) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup group && i < group.getChildCount(); i++) {
            android.view.View found = editor(group.getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs what the app asked Android for, until nothing is left: main looper, started activities and services, notifications, events. */
    public void pump() {
        // At most 20 rounds, so work that keeps starting more work can't hang a test.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // A single | so every step runs each round, even when an earlier one already found
            // work.
            boolean more = runStartedActivities() | runServices() | finishScreens() | giveTextures(activity.getWindow().getDecorView());
            reportNotifications();
            reportEvents();
            reportPlayed();
            reportLogs();
            // Calls that were waiting on a prompt or an activity result are reported once they
            // settle.
            for (Iterator<PluginCall> it = waiting.iterator(); it.hasNext(); ) {
                PluginCall call = it.next();
                if (call.isSettled()) {
                    it.remove();
                    report(call);
                }
            }
            if (!more) {
                break;
            }
        }
    }

    /** The full-screen call screens on display; each is reported and destroyed when it finishes. */
    final List<ActivityController<IncomingCallActivity>> screens = new ArrayList<>();
    private boolean ringing;

    private boolean finishScreens() {
        boolean any = false;
        // What the user hears: the ringtone service's player starting or stopping.
        IncomingCallRingtoneService ringer = IncomingCallRingtoneService.instance;
        // Reported only when the player's playing state changes.
        if (ringing != (ringer != null && ringer.mediaPlayer != null && ringer.mediaPlayer.isPlaying())) {
            ringing = !ringing;
            out.accept("{\"ringtone\":" + ringing + "}");
        }
        for (Iterator<ActivityController<IncomingCallActivity>> it = screens.iterator(); it.hasNext(); ) {
            ActivityController<IncomingCallActivity> screen = it.next();
            // A finishing screen is reported, then taken through pause, stop and destroy.
            if (screen.get().isFinishing()) {
                it.remove();
                any = true;
                report("finished", screen.get().getIntent());
                screen.pause().stop().destroy();
            }
        }
        return any;
    }

    private boolean runStartedActivities() {
        ShadowApplication shadow = shadowOf(app);
        boolean any = false;
        Intent intent;
        while ((intent = shadow.getNextStartedActivity()) != null) {
            any = true;
            report("activity", intent);
            ComponentName component = intent.getComponent();
            // MainActivity gets the intent through newIntent on the existing controller, not as a
            // second activity.
            if (component != null && component.getClassName().equals(MainActivity.class.getName())) {
                controller.newIntent(intent);
            } else if (component != null && component.getClassName().equals(IncomingCallActivity.class.getName())) {
                screens.add(Robolectric.buildActivity(IncomingCallActivity.class, intent).setup());
            }
        }
        return any;
    }

    @SuppressWarnings("unchecked")
    private boolean runServices() {
        ShadowApplication shadow = shadowOf(app);
        boolean any = false;
        Intent intent;
        // Stops run before starts, so a stop followed by a start in the same round ends with the
        // service running.
        while ((intent = shadow.getNextStoppedService()) != null) {
            any = true;
            // An intent without a component stops nothing tracked here.
            ServiceController<? extends Service> running = intent.getComponent() == null ? null : services.remove(classOf(intent));
            if (running != null) {
                report("serviceStopped", intent);
                running.destroy();
            }
        }
        while ((intent = shadow.getNextStartedService()) != null) {
            any = true;
            Class<?> type = classOf(intent);
            // A class that can't be loaded, or no component at all, is passed over.
            if (type == null) {
                continue;
            }
            if (type == AgentBrowserService.class && intent.getAction() == null) {
                // Robolectric lists a bindService intent as started; the plugin binds without an action, and a bind runs no onStartCommand.
                report("bound", intent);
                continue;
            }
            report("service", intent);
            // Self-stops are collected before creating, before and after onStartCommand, so
            // ActivityManager's list matches what the app sees at each point.
            stopSelfStopped();
            ServiceController<? extends Service> running = services.get(type);
            if (running == null) {
                running = Robolectric.buildService((Class<? extends Service>) type, intent).create();
                services.put(type, running);
                if (type == AgentBrowserService.class) {
                    // The one service the app binds to: bindService hands the plugin this instance's binder.
                    shadow.setComponentNameAndServiceForBindService(intent.getComponent(), new OtherProcess(running.get().onBind(intent)));
                }
            }
            // Marked started before onStartCommand, so ActivityManager already lists it as started
            // while the command runs.
            started.add(type);
            stopSelfStopped();
            // startId rises with every start, across all services.
            running.withIntent(intent).startCommand(0, ++startId);
            stopSelfStopped();
        }
        return stopSelfStopped() | any;
    }

    /**
     * The binder of a service in its own process (the manifest's android:process): calls through it are parcelled and
     * arrive as copies, as between processes, where Robolectric's one process would hand the caller's objects over.
     */
    static final class OtherProcess extends android.os.Binder {
        private final android.os.IBinder target;

        OtherProcess(android.os.IBinder target) {
            this.target = target;
        }

        @Override
        protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // The transaction goes through parcels to the real binder, so the caller gets copies.
            return target.transact(code, data, reply, flags);
        }
    }

    /** Services that stopped themselves are destroyed; ActivityManager lists the ones still started. */
    private boolean stopSelfStopped() {
        boolean any = false;
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Iterator<Map.Entry<Class<?>, ServiceController<? extends Service>>> it = services.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Class<?>, ServiceController<? extends Service>> entry = it.next();
            // A service that called stopSelf is destroyed and no longer listed as running.
            if (shadowOf(entry.getValue().get()).isStoppedBySelf()) {
                it.remove();
                any = true;
                report("serviceStopped", new Intent(app, entry.getKey()));
                entry.getValue().destroy();
                continue;
            }
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, entry.getKey());
            info.started = started.contains(entry.getKey());
            infos.add(info);
        }
        // Started marks of services no longer tracked are dropped.
        started.retainAll(services.keySet());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
        return any;
    }

    /** The running instance of a service the app started, or null. */
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> running = services.get(type);
        return running == null ? null : type.cast(running.get());
    }

    private Class<?> classOf(Intent intent) {
        try {
            return intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void report(String what, Intent intent) {
        try {
            out.accept(new JSONObject().put(what, intent.getComponent() == null ? null : intent.getComponent().getShortClassName())
                    .put("action", intent.getAction()).put("data", intent.getDataString()).toString());
        } catch (Exception ignored) {
        }
    }

    private void reportNotifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, Notification> now = new LinkedHashMap<>();
        for (StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
            // Keyed "tag:id", or the id alone when there is no tag; these are the keys tap takes.
            now.put(posted.getTag() == null ? String.valueOf(posted.getId()) : posted.getTag() + ":" + posted.getId(), posted.getNotification());
        }
        try {
            for (Map.Entry<String, Notification> entry : now.entrySet()) {
                // Compared by identity: a notification posted again is reported again even with
                // the same content.
                if (shown.get(entry.getKey()) != entry.getValue()) {
                    Notification n = entry.getValue();
                    JSONObject line = new JSONObject().put("notification", entry.getKey()).put("channel", n.getChannelId())
                            .put("title", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                            .put("text", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
                    if (n.actions != null) {
                        for (Notification.Action action : n.actions) {
                            line.append("actions", String.valueOf(action.title));
                        }
                    }
                    out.accept(line.toString());
                }
            }
            // Keys shown last time and gone now were cancelled.
            for (String key : shown.keySet()) {
                if (!now.containsKey(key)) {
                    out.accept(new JSONObject().put("cancelled", key).toString());
                }
            }
        } catch (Exception ignored) {
        }
        // What is posted now becomes the state the next round compares against.
        shown.clear();
        shown.putAll(now);
    }

    private int logged;
    private final java.util.concurrent.atomic.AtomicLong played = new java.util.concurrent.atomic.AtomicLong();
    private long playedReported;

    /** How much audio the app has played to the call, when it has played more. */
    private void reportPlayed() {
        // The count is added by the AudioTrack listener; only a change is reported.
        long bytes = played.get();
        if (bytes != playedReported) {
            playedReported = bytes;
            out.accept("{\"played\":{\"bytes\":" + bytes + "}}");
        }
    }

    /** What the agent browser logs (e.g. a website's blocked download or permission). */
    private void reportLogs() {
        List<org.robolectric.shadows.ShadowLog.LogItem> logs = org.robolectric.shadows.ShadowLog.getLogsForTag("AgentBrowser");
        // logged remembers how far earlier rounds got, so each log entry is reported once.
        for (; logged < logs.size(); logged++) {
            try {
                out.accept(new JSONObject().put("log", "AgentBrowser").put("message", logs.get(logged).msg).toString());
            } catch (Exception ignored) {
            }
        }
    }

    private void reportEvents() {
        for (PluginCall listener : listeners) {
            int from = seen.getOrDefault(listener, 0);
            List<JSObject> results;
            // Copied under the list's own lock, so the loop reads a stable snapshot while results
            // may be added.
            synchronized (listener.results) {
                results = new ArrayList<>(listener.results);
            }
            for (int i = from; i < results.size(); i++) {
                try {
                    out.accept(new JSONObject().put("event", listener.getString("eventName")).put("plugin", listener.pluginId)
                            .put("data", results.get(i)).toString());
                } catch (Exception ignored) {
                }
            }
            // How many results of this listener have been reported, so the next round reports only
            // newer ones.
            seen.put(listener, results.size());
        }
    }

    /**
     * A null value gives a null Uri, not a parse of "null".
     */
    public static Uri uri(String value) {
        return value == null ? null : Uri.parse(value);
    }
}
