package prism4.ai.by.lawestro;

import static org.robolectric.Shadows.shadowOf;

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
import unnamed.CallStateBundle;
import unnamed.PluginCall;

/**
 * The parts of the Android host that aren't here, played for the start command and the tests: MainActivity through
 * its lifecycle, page calls through the bridge, the services and receivers the app starts, notifications, alarms and
 * the backend stand-in. Every outcome goes to {@code out} as a JSON line.
 */
public final class Host {
    public final Backend backend;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final Application app;
    private final Consumer<String> out;
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<PluginCall> listeners = new ArrayList<>();
    private final Map<PluginCall, Integer> seen = new HashMap<>();
    private final Map<String, Notification> shown = new LinkedHashMap<>();
    private int startId;

    private static Backend shared;

    /** One backend stand-in per run; the agent browser's sign-in origins (a setting read once) point at it. */
    private static synchronized Backend backend() throws Exception {
        if (shared == null) {
            shared = new Backend().start();
            System.setProperty("prism.auth.origins", shared.origin());
        }
        return shared;
    }

    public Host(Consumer<String> out) throws Exception {
        this.out = out;
        this.backend = backend();
        backend.report = line -> out.accept("{\"backend\":" + line + "}");
        this.app = RuntimeEnvironment.getApplication();
        this.controller = Robolectric.buildActivity(MainActivity.class).setup();
        this.activity = controller.get();
        pump();
    }

    /** The page is signed in at the origin as this user (a `*.session_token` cookie from the backend stand-in). */
    public void signIn(String origin, String userId) {
        CookieManager.getInstance().setCookie(origin, Backend.COOKIE_NAME + "=" + backend.signIn(userId));
    }

    /** A page call through the bridge; waits until it settles (or the time is up) and reports it. */
    public PluginCall call(String plugin, String method, JSONObject data) throws Exception {
        PluginCall call = activity.getBridge().callPluginMethod(plugin, method, new CallStateBundle(data.toString()));
        if ("addListener".equals(method)) {
            listeners.add(call);
            pump();
            return call;
        }
        long end = System.currentTimeMillis() + 15000;
        while (!call.isSettled() && System.currentTimeMillis() < end) {
            pump();
            Thread.sleep(5);
        }
        pump();
        JSONObject line = new JSONObject().put("plugin", plugin).put("method", method);
        if (!call.isSettled()) {
            line.put("pending", true);
        } else if (call.isRejected()) {
            line.put("error", call.errorMessage).put("code", call.errorCode);
        } else {
            line.put("result", call.getResult());
        }
        out.accept(line.toString());
        return call;
    }

    /** A push message as the push service delivers it, to the app's messaging service. */
    public void push(JSONObject data) throws Exception {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, PrismFirebaseMessagingService.class);
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            intent.putExtra(key, data.get(key).toString());
        }
        startService(intent);
    }

    public void newToken(String token) {
        startService(new Intent("com.google.firebase.messaging.NEW_TOKEN").setClass(app, PrismFirebaseMessagingService.class).putExtra("token", token));
    }

    /** An intent sent to one of the app's activities, services or receivers, as Android or adb would. */
    public void send(String kind, Intent intent) {
        if ("activity".equals(kind)) {
            app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if ("service".equals(kind)) {
            app.startService(intent);
        } else {
            app.sendBroadcast(intent);
        }
        pump();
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
        PendingIntent intent = action < 0 ? notification.contentIntent : notification.actions[action].actionIntent;
        intent.send();
        pump();
    }

    /** Moves the clock on and fires the alarms that are then due. */
    public void fireAlarms(long advanceMs) throws Exception {
        if (advanceMs > 0) {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(advanceMs));
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            boolean wall = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            if (alarm.getTriggerAtMs() <= (wall ? System.currentTimeMillis() : android.os.SystemClock.elapsedRealtime())) {
                out.accept(new JSONObject().put("alarm", alarm.getTriggerAtMs()).toString());
                alarms.fireAlarm(alarm);
            }
        }
        pump();
    }

    /** Runs what the app asked Android for, until nothing is left: main looper, started activities and services, notifications, events. */
    public void pump() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean more = runStartedActivities() | runServices();
            reportNotifications();
            reportEvents();
            if (!more) {
                break;
            }
        }
    }

    private boolean runStartedActivities() {
        ShadowApplication shadow = shadowOf(app);
        boolean any = false;
        Intent intent;
        while ((intent = shadow.getNextStartedActivity()) != null) {
            any = true;
            report("activity", intent);
            ComponentName component = intent.getComponent();
            if (component != null && component.getClassName().equals(MainActivity.class.getName())) {
                controller.newIntent(intent);
            } else if (component != null && component.getClassName().equals(IncomingCallActivity.class.getName())) {
                Robolectric.buildActivity(IncomingCallActivity.class, intent).setup();
            }
        }
        return any;
    }

    @SuppressWarnings("unchecked")
    private boolean runServices() {
        ShadowApplication shadow = shadowOf(app);
        boolean any = false;
        Intent intent;
        while ((intent = shadow.getNextStoppedService()) != null) {
            any = true;
            ServiceController<? extends Service> running = intent.getComponent() == null ? null : services.remove(classOf(intent));
            if (running != null) {
                report("serviceStopped", intent);
                running.destroy();
            }
        }
        while ((intent = shadow.getNextStartedService()) != null) {
            any = true;
            Class<?> type = classOf(intent);
            if (type == null) {
                continue;
            }
            report("service", intent);
            ServiceController<? extends Service> running = services.get(type);
            if (running == null) {
                running = Robolectric.buildService((Class<? extends Service>) type, intent).create();
                services.put(type, running);
            }
            running.withIntent(intent).startCommand(0, ++startId);
        }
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
                    .put("action", intent.getAction()).toString());
        } catch (Exception ignored) {
        }
    }

    private void reportNotifications() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, Notification> now = new LinkedHashMap<>();
        for (StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
            now.put(posted.getTag() == null ? String.valueOf(posted.getId()) : posted.getTag() + ":" + posted.getId(), posted.getNotification());
        }
        try {
            for (Map.Entry<String, Notification> entry : now.entrySet()) {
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
            for (String key : shown.keySet()) {
                if (!now.containsKey(key)) {
                    out.accept(new JSONObject().put("cancelled", key).toString());
                }
            }
        } catch (Exception ignored) {
        }
        shown.clear();
        shown.putAll(now);
    }

    private void reportEvents() {
        for (PluginCall listener : listeners) {
            int from = seen.getOrDefault(listener, 0);
            List<CallStateBundle> results;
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
            seen.put(listener, results.size());
        }
    }

    public static Uri uri(String value) {
        return value == null ? null : Uri.parse(value);
    }
}
