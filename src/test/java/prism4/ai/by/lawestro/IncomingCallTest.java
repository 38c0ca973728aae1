package prism4.ai.by.lawestro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.PluginCall;

/** The incoming-call jobs J1-J8, each as a person runs it: page calls, pushes, notification taps, alarms. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    /**
     * Every line the host emits (events, finished activities) lands here for the assertions to
     * search.
     */
    final List<String> out = new ArrayList<>();

    @After
    public void forgetService() {
        // The service keeps a static instance. Clearing it stops one test's ringing service from
        // being seen by the next.
        IncomingCallRingtoneService.instance = null;
    }

    /** A signed-in page that configured call notifications for the user. */
    Host host(String user) throws Exception {
        // Signing in comes first because configure refuses a user who is not signed in.
        Host host = new Host(out::add);
        host.signIn(host.backend.origin(), user);
        assertFalse(configure(host, user).isRejected());
        return host;
    }

    static PluginCall configure(Host host, String user) throws Exception {
        return host.call("CallNotifications", "configure", new JSONObject().put("userId", user).put("apiOrigin", host.backend.origin()));
    }

    /**
     * Times are millisecond strings. expiresAt is now plus expiresIn, so 60000 expires a minute
     * after issue.
     */
    static JSONObject call(String user, String id, String action, long expiresIn) throws Exception {
        long now = System.currentTimeMillis();
        return new JSONObject().put("type", "prism.call").put("version", "1").put("userId", user).put("provider", "telegram")
                .put("callId", id).put("action", action).put("issuedAt", String.valueOf(now)).put("expiresAt", String.valueOf(now + expiresIn))
                .put("url", "/telegram/chats:42").put("caller", "Ann");
    }

    static SharedPreferences prefs(Host host) {
        return host.app.getSharedPreferences("prism.call_notifications", Context.MODE_PRIVATE);
    }

    static Notification shown(Host host, int id) {
        for (android.service.notification.StatusBarNotification n : shadowOf(host.app.getSystemService(NotificationManager.class)).getActiveNotifications()) {
            // Only untagged notifications with that id count.
            if (n.getId() == id && n.getTag() == null) {
                return n.getNotification();
            }
        }
        return null;
    }

    static boolean ringing(Host host) {
        IncomingCallRingtoneService service = host.service(IncomingCallRingtoneService.class);
        // Ringing means a live service whose player is actually playing, not merely a service that
        // exists.
        return service != null && service.mediaPlayer != null && service.mediaPlayer.isPlaying();
    }

    @Test
    public void configureRefusesThenStoresAndAUserChangeOrClearWipesCalls() throws Exception {
        Host host = new Host(out::add);
        // A blank user is refused before any sign-in check.
        assertEquals("User required.", host.call("CallNotifications", "configure", new JSONObject().put("userId", "  ")).errorMessage);
        assertEquals("Sign in before enabling call notifications.", configure(host, "j1a").errorMessage);
        host.signIn(host.backend.origin(), "j1a");
        assertFalse(configure(host, "j1a").isRejected());
        assertEquals("j1a", prefs(host).getString("userId", null));
        assertEquals(host.backend.origin(), prefs(host).getString("origin", null));
        host.push(call("j1a", "c1", "ring", 60000));
        assertTrue(ringing(host));
        // Switching to another user stops the ring, removes its notification and drops the old
        // user's active call key.
        assertFalse(configure(host, "j1b").isRejected());
        assertNull(host.service(IncomingCallRingtoneService.class));
        assertNull(shown(host, 4101));
        assertEquals("j1b", prefs(host).getString("userId", null));
        assertFalse(prefs(host).contains("active:j1a:telegram:c1"));
        host.call("CallNotifications", "clear", new JSONObject());
        // Clear removes every stored value, including the user and origin.
        assertTrue(prefs(host).getAll().isEmpty());
    }

    @Test
    public void aRingPushRingsWithNotificationScreenAndTimeout() throws Exception {
        Host host = host("j2");
        JSONObject push = call("j2", "c1", "ring", 60000);
        host.push(push);
        Notification notification = shown(host, 4101);
        assertEquals("Ann", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(2, notification.actions.length);
        assertNotNull(notification.fullScreenIntent);
        assertNotNull(notification.contentIntent);
        assertTrue(ringing(host));
        AlarmManager alarms = host.app.getSystemService(AlarmManager.class);
        // The timeout alarm is set exactly at the call's expiresAt.
        assertEquals(Long.parseLong(push.getString("expiresAt")), shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void anEndPushOrDismissFromThePageStopsRinging() throws Exception {
        Host host = host("j3");
        host.push(call("j3", "c1", "ring", 60000));
        JSONObject end = call("j3", "c1", "end", 60000);
        // The end is issued 1 ms after the ring, so the two never share an issuedAt, even when
        // both are built in the same millisecond.
        host.push(end.put("issuedAt", String.valueOf(Long.parseLong(end.getString("issuedAt")) + 1)));
        assertNull(host.service(IncomingCallRingtoneService.class));
        assertNull(shown(host, 4101));
        host.call("CallNotifications", "showIncoming", new JSONObject().put("event", call("j3", "c2", "ring", 60000)));
        assertTrue(ringing(host));
        host.call("CallNotifications", "dismissIncoming", new JSONObject().put("userId", "j3").put("provider", "telegram").put("callId", "c2"));
        assertNull(host.service(IncomingCallRingtoneService.class));
        assertNull(shown(host, 4101));
        // A dismissal from the page records the call as ended.
        assertTrue(prefs(host).getBoolean("ended:j3:telegram:c2", false));
    }

    @Test
    public void theTimeoutAlarmStopsAnExpiredCall() throws Exception {
        Host host = host("j4");
        host.push(call("j4", "c1", "ring", 1000));
        assertTrue(ringing(host));
        Thread.sleep(1100); // the call's expiry, on the wall clock the app reads
        host.fireAlarms(0);
        assertNull(host.service(IncomingCallRingtoneService.class));
        assertNull(shown(host, 4101));
    }

    @Test
    public void declineFromTheNotificationPostsTheRejectAndAStaleNonceDoesNothing() throws Exception {
        Host host = host("j5");
        host.push(call("j5", "c1", "ring", 60000));
        // The decline intent is kept before the tap so it can be replayed later against a
        // different call.
        android.content.Intent decline = shadowOf(shown(host, 4101).actions[0].actionIntent).getSavedIntent();
        host.tap("4101", 0);
        assertNull(host.service(IncomingCallRingtoneService.class));
        assertTrue(prefs(host).getBoolean("ended:j5:telegram:c1", false));
        long end = System.currentTimeMillis() + 10000;
        // The reject reaches the backend off the test thread, so the loop polls for up to 10 s.
        while (!host.backend.callActions.contains("reject telegram/c1") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(host.backend.callActions.contains("reject telegram/c1"));
        host.push(call("j5", "c2", "ring", 60000));
        // The old decline, aimed at c2's key, must leave c2 active and ringing.
        host.send("receiver", decline.putExtra("prism.call.key", "j5:telegram:c2"));
        assertTrue(prefs(host).contains("active:j5:telegram:c2"));
        assertTrue(ringing(host));
    }

    @Test
    public void answerFromTheNotificationBecomesTheUsersPendingAction() throws Exception {
        Host host = host("j6");
        host.call("CallNotifications", "addListener", new JSONObject().put("eventName", "callAction"));
        host.push(call("j6", "c1", "ring", 60000));
        host.tap("4101", 1);
        assertNull(host.service(IncomingCallRingtoneService.class));
        assertTrue(out.stream().anyMatch(line -> line.startsWith("{\"event\":\"callAction\"") && line.contains("\"action\":\"answer\"")));
        JSONObject action = host.call("CallNotifications", "getPendingAction", new JSONObject()).getResult().getJSONObject("action");
        assertEquals("j6:telegram:c1", action.getString("key"));
        // An acknowledgement with an unknown id leaves the pending action in place.
        host.call("CallNotifications", "acknowledge", new JSONObject().put("actionId", "other"));
        assertTrue(prefs(host).contains("pending"));
        host.call("CallNotifications", "acknowledge", new JSONObject().put("actionId", action.getString("actionId")));
        assertFalse(prefs(host).contains("pending"));
    }

    @Test
    public void theFullScreenCallScreenShowsTheCallerAndClosesWhenItEnds() throws Exception {
        Host host = host("j7");
        host.push(call("j7", "c1", "ring", 60000));
        host.tap("4101", -2);
        IncomingCallActivity screen = host.screens.get(0).get();
        // The caller's name is the first child of the screen's root view.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Ann", ((TextView) root.getChildAt(0)).getText().toString());
        host.call("CallNotifications", "dismissIncoming", new JSONObject().put("userId", "j7").put("provider", "telegram").put("callId", "c1"));
        assertTrue(screen.isFinishing());
        assertTrue(out.stream().anyMatch(line -> line.startsWith("{\"finished\":\".IncomingCallActivity\"")));
    }

    @Test
    public void theCallSoundTestPlaysStopsAndRefusesWhileACallRings() throws Exception {
        Host host = host("j8");
        assertFalse(host.call("CallNotifications", "testCallSound", new JSONObject()).isRejected());
        assertNotNull(shown(host, 4102));
        assertTrue(ringing(host));
        host.tap("4102", 0);
        assertNull(host.service(IncomingCallRingtoneService.class));
        host.push(call("j8", "c1", "ring", 60000));
        // The sound test is refused while a real call rings. With notifications off, it is refused
        // with a different message.
        assertEquals("Wait for the incoming call to finish before testing call sound.",
                host.call("CallNotifications", "testCallSound", new JSONObject()).errorMessage);
        shadowOf(host.app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertEquals("Allow notifications before testing call sound.", host.call("CallNotifications", "testCallSound", new JSONObject()).errorMessage);
    }
}
