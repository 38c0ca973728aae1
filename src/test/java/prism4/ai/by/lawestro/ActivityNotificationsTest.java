package prism4.ai.by.lawestro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.PluginCall;

/** Activity notifications and read receipts: pushes through the messaging service, acknowledge through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class ActivityNotificationsTest {
    /**
     * Every line the host emits; the assertions search these for notification and activity JSON.
     */
    private final List<String> out = new ArrayList<>();
    private Host host;

    /** The app signed in and configured for the user, then sent to the background. */
    private void start(String user) throws Exception {
        host = new Host(out::add);
        host.signIn(host.backend.origin(), user);
        PluginCall configured = host.call("CallNotifications", "configure",
                new JSONObject().put("userId", user).put("apiOrigin", host.backend.origin()));
        assertFalse(configured.isRejected());
        // Backgrounded so that pushes get posted; while the app is visible they are held back.
        host.visible(false);
        // Drops setup output so assertions see only what the test itself causes.
        out.clear();
    }

    /**
     * Valid for one hour from now; occurredAt is what read marks are compared against.
     */
    static JSONObject activity(String user, String id, String url, long occurredAt) throws Exception {
        long now = System.currentTimeMillis();
        return new JSONObject().put("type", "prism.activity").put("version", "1").put("userId", user).put("id", id)
                .put("tag", "t-" + id).put("title", "New message").put("body", "Hello").put("url", url)
                .put("issuedAt", now).put("expiresAt", now + 3600000).put("occurredAt", occurredAt);
    }

    /**
     * Receipt push valid for one minute; readThrough is the point up to which notifications for
     * url are cleared.
     */
    private JSONObject read(String user, String url, long through) throws Exception {
        long now = System.currentTimeMillis();
        return new JSONObject().put("type", "prism.activity.read").put("version", "1").put("userId", user).put("url", url)
                .put("readThrough", through).put("issuedAt", now).put("expiresAt", now + 60000);
    }

    private PluginCall acknowledge(String user, String target, long through) throws Exception {
        return host.call("ActivityNotifications", "acknowledge", new JSONObject().put("userId", user)
                .put("receipts", new JSONArray().put(new JSONObject().put("target", target).put("through", through))));
    }

    /**
     * Matches the notification key built from the user and the tag t-id, with suffix 1.
     */
    private boolean shown(String user, String id) {
        return out.stream().anyMatch(l -> l.contains("\"notification\":\"prism.activity:" + user + ":t-" + id + ":1\""));
    }

    private boolean cancelled(String user, String id) {
        return out.stream().anyMatch(l -> l.contains("\"cancelled\":\"prism.activity:" + user + ":t-" + id + ":1\""));
    }

    @Test
    public void activityPushPostsNotificationThatOpensTheApp() throws Exception {
        start("act-u1");
        host.call("PushNotifications", "addListener", new JSONObject().put("eventName", "pushNotificationActionPerformed"));
        host.push(activity("act-u1", "m1", "/chats/1", System.currentTimeMillis()));
        assertTrue(out.toString(), out.stream().anyMatch(l -> l.contains("prism.activity:act-u1:t-m1:1")
                && l.contains("\"channel\":\"prism.activity.v1\"") && l.contains("New message") && l.contains("Hello")));
        host.tap("prism.activity:act-u1:t-m1:1", -1);
        // Tapping launches MainActivity and hands the listener a tap action carrying the
        // notification's url.
        assertTrue(out.stream().anyMatch(l -> l.contains("\"activity\":\".MainActivity\"")));
        assertTrue(out.toString(), out.stream().anyMatch(l -> l.contains("pushNotificationActionPerformed") && l.contains("\"actionId\":\"tap\"")
                && l.contains("\"url\":\"\\/chats\\/1\"")));
    }

    @Test
    public void readPushAndPageAcknowledgeCancelNotifications() throws Exception {
        start("act-u2");
        // t is one second back, so a read through t covers events that occurred at t.
        long t = System.currentTimeMillis() - 1000;
        host.push(activity("act-u2", "a", "/chats/a", t));
        host.push(activity("act-u2", "b", "/chats/b", t));
        // Only a is cleared; b stays until the page acknowledges it.
        host.push(read("act-u2", "/chats/a", t));
        assertTrue(cancelled("act-u2", "a"));
        assertFalse(cancelled("act-u2", "b"));
        assertFalse(acknowledge("act-u2", "/chats/b", t).isRejected());
        assertTrue(cancelled("act-u2", "b"));
    }

    @Test
    public void pushesAndReceiptsForAnotherOwnerOrWithoutSignInAreRefused() throws Exception {
        start("act-u3");
        long t = System.currentTimeMillis() - 1000;
        host.push(activity("someone-else", "x", "/chats/x", t));
        host.push(activity("act-u3", "m", "/chats/m", t));
        assertFalse(shown("someone-else", "x"));
        assertTrue(shown("act-u3", "m"));
        // A receipt push or a page batch for another user clears nothing; the page's batch is refused whole.
        host.push(read("someone-else", "/chats/m", t));
        PluginCall refused = acknowledge("someone-else", "/chats/m", t);
        assertEquals("Notification owner changed.", refused.errorMessage);
        assertFalse(cancelled("act-u3", "m"));
        // Signed out: pushes for the stored user are dropped.
        CookieManager.getInstance().removeAllCookies(null);
        host.push(activity("act-u3", "n", "/chats/n", t));
        assertFalse(shown("act-u3", "n"));
    }

    @Test
    public void readMarkOnlyMovesForward() throws Exception {
        start("act-u4");
        long now = System.currentTimeMillis();
        // The page sets the mark for /chats/r at now - 1000.
        assertFalse(acknowledge("act-u4", "/chats/r", now - 1000).isRejected());
        // An older receipt does not lower the mark: an event at or before it stays dropped.
        host.push(read("act-u4", "/chats/r", now - 5000));
        // Occurred before the mark, so it is dropped.
        host.push(activity("act-u4", "old", "/chats/r", now - 2000));
        assertFalse(shown("act-u4", "old"));
        // Occurred after the mark, so it is shown.
        host.push(activity("act-u4", "new", "/chats/r", now - 500));
        assertTrue(shown("act-u4", "new"));
        // A receipt from more than a minute in the future, or for a path that isn't app-relative, is dropped.
        acknowledge("act-u4", "/chats/r", now + 3600000);
        acknowledge("act-u4", "https://example.invalid/chats/r", now);
        // A protocol-relative path is not app-relative either.
        host.push(read("act-u4", "//chats/r", now));
        assertFalse(cancelled("act-u4", "new"));
    }

    @Test
    public void duplicatesAreDroppedUntilTheyExpireAndExpiredPushesNeverShow() throws Exception {
        start("act-u5");
        long now = System.currentTimeMillis();
        host.push(activity("act-u5", "d", "/chats/d", now));
        // f expires after 2 s; its stored expiry decides how long repeats of it are dropped.
        host.push(activity("act-u5", "f", "/chats/f", now).put("expiresAt", now + 2000));
        assertTrue(shown("act-u5", "d") && shown("act-u5", "f"));
        host.app.getSystemService(android.app.NotificationManager.class).cancelAll(); // the user dismisses them
        host.pump();
        out.clear();
        // d is still inside its hour, so the repeat is dropped even after the user dismissed it.
        host.push(activity("act-u5", "d", "/chats/d", now));
        assertFalse(shown("act-u5", "d"));
        Thread.sleep(Math.max(0, now + 2050 - System.currentTimeMillis())); // f's stored expiry passes
        host.push(activity("act-u5", "f", "/chats/f", now));
        assertTrue(shown("act-u5", "f"));
        // Expired, valid for more than a day, or issued more than a minute ahead: never shown.
        long later = System.currentTimeMillis();
        host.push(activity("act-u5", "e1", "/chats/e", now).put("issuedAt", later - 10000).put("expiresAt", later - 1));
        // The window is (later + 86,460,001) - (later - 60,000) = 86,520,001 ms, more than a day
        // of 86,400,000.
        host.push(activity("act-u5", "e2", "/chats/e", now).put("expiresAt", later + 86400001 + 60000).put("issuedAt", later - 60000));
        // Issued 120 s ahead, beyond the one-minute allowance.
        host.push(activity("act-u5", "e3", "/chats/e", now).put("issuedAt", later + 120000));
        assertFalse(shown("act-u5", "e1") || shown("act-u5", "e2") || shown("act-u5", "e3"));
    }

    @Test
    public void pushesWhileTheAppIsVisibleAreHeldBackAndNotShownLater() throws Exception {
        start("act-u6");
        host.visible(true);
        long now = System.currentTimeMillis();
        host.push(activity("act-u6", "v", "/chats/v", now));
        assertFalse(shown("act-u6", "v"));
        host.visible(false);
        // The push held back while visible still counts as seen, so its repeat stays hidden.
        host.push(activity("act-u6", "v", "/chats/v", now));
        assertFalse(shown("act-u6", "v"));
        // A new id on the same url is shown.
        host.push(activity("act-u6", "w", "/chats/v", now));
        assertTrue(shown("act-u6", "w"));
    }
}
