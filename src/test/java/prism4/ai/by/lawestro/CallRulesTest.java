package prism4.ai.by.lawestro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.CallNotification;
import unnamed.CallNotificationHelper;
import unnamed.RecordingPrefs;

/** The rules the call jobs rest on: the push payload's checks, dedupe and expiry, nonces, the pending action. */
@RunWith(RobolectricTestRunner.class)
public class CallRulesTest {
    /**
     * A fixed clock for parseCallPayload; the tests of handleIncomingCall use the real time
     * instead, since it reads the clock itself.
     */
    static final long NOW = 1_000_000_000L;

    @After
    public void forgetService() {
        IncomingCallRingtoneService.instance = null;
    }

    /**
     * A well-formed ring push with every field parseCallPayload checks; the url's chat must belong
     * to the same provider.
     */
    static HashMap<String, String> payload(String user, String id, String action, long issuedAt, long expiresAt) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "prism.call");
        map.put("version", "1");
        map.put("userId", user);
        map.put("provider", "telegram");
        map.put("callId", id);
        map.put("action", action);
        map.put("issuedAt", String.valueOf(issuedAt));
        map.put("expiresAt", String.valueOf(expiresAt));
        map.put("url", "/telegram/chats:1");
        return map;
    }

    /**
     * A valid ring issued at NOW and expiring 60 s later, with one field replaced.
     */
    static HashMap<String, String> with(String key, String value) {
        HashMap<String, String> map = payload("u", "c", "ring", NOW, NOW + 60000);
        map.put(key, value);
        return map;
    }

    @Test
    public void parseCallPayloadRefusesEveryMalformedOrUntimelyField() {
        // The caller is trimmed and cut to 160 characters; the key is user:provider:callId.
        CallNotification call = RecordingPrefs.parseCallPayload(with("caller", "  " + "x".repeat(200) + " "), "u", NOW);
        assertEquals("u:telegram:c", call.key());
        assertEquals(160, call.caller.length());
        // A blank caller falls back to the provider's name.
        assertEquals("telegram", RecordingPrefs.parseCallPayload(with("caller", "   "), "u", NOW).caller);
        // A push for a user other than the signed-in one is refused.
        assertNull(RecordingPrefs.parseCallPayload(payload("u", "c", "ring", NOW, NOW + 60000), "other", NOW));
        // Bounds shown here: callId up to 256 characters; issuedAt a positive number at most
        // 120000 ms ahead of now; expiresAt after now and at most 90000 ms ahead; url exactly
        // /telegram/chats:<id>, with no query, fragment or line break.
        String[][] refused = {
            {"type", "prism.activity"}, {"version", "2"}, {"userId", " "}, {"provider", "signal"}, {"callId", " "},
            {"callId", "x".repeat(257)}, {"action", "answer"}, {"issuedAt", "soon"}, {"issuedAt", "0"},
            {"issuedAt", String.valueOf(NOW + 120001)}, {"expiresAt", String.valueOf(NOW)}, {"expiresAt", String.valueOf(NOW + 90001)},
            {"url", "/whatsapp/chats:1"}, {"url", "/telegram/chats:"}, {"url", "/telegram/chats:1?x"}, {"url", "/telegram/chats:1#x"},
            {"url", "/telegram/chats:1\n"}, {"url", null},
        };
        for (String[] field : refused) {
            HashMap<String, String> map = with(field[0], field[1]);
            // A null value stands for the field being left out of the push.
            if (field[1] == null) {
                map.remove(field[0]);
            }
            assertNull(field[0] + "=" + field[1], RecordingPrefs.parseCallPayload(map, "u", NOW));
        }
        // Exactly 90000 ms ahead is still accepted: the upper bound is inclusive.
        assertEquals(NOW + 90000, RecordingPrefs.parseCallPayload(with("expiresAt", String.valueOf(NOW + 90000)), "u", NOW).expiresAt);
    }

    /** A configured, signed-in user with the helper's state (no ringing: the pushes go to handleIncomingCall). */
    static Context configured(String user) {
        Context context = RuntimeEnvironment.getApplication();
        // commit rather than apply, so the values are stored before the helper reads them.
        context.getSharedPreferences("prism.call_notifications", 0).edit().putString("userId", user).putString("origin", "https://prism.example").commit();
        return context;
    }

    @Test
    public void pushesAreDedupedEndedCallsStayEndedAndOldStateIsPruned() {
        Context context = configured("d");
        SharedPreferences prefs = context.getSharedPreferences("prism.call_notifications", 0);
        CallNotificationHelper helper = CallNotificationHelper.INSTANCE;
        long now = System.currentTimeMillis();
        // Stored state 180001 ms old is pruned on the next push; state 1 s old is kept.
        prefs.edit().putLong("last:d:telegram:old", now - 180_001).putBoolean("ended:d:telegram:old", true)
                .putString("nonce:d:telegram:old", "n").putLong("last:d:telegram:recent", now - 1000).commit();
        // A push for user e while d is configured is dropped.
        assertNull(helper.handleIncomingCall(context, payload("e", "c1", "ring", now, now + 60000)));
        assertNotNull(helper.handleIncomingCall(context, payload("d", "c1", "ring", now, now + 60000)));
        assertFalse(prefs.contains("last:d:telegram:old") || prefs.contains("ended:d:telegram:old") || prefs.contains("nonce:d:telegram:old"));
        assertTrue(prefs.contains("last:d:telegram:recent"));
        String nonce = prefs.getString("nonce:d:telegram:c1", null);
        // A repeated ring keeps the call and its nonce; a later one only moves its timestamp.
        assertEquals(now, helper.handleIncomingCall(context, payload("d", "c1", "ring", now + 5, now + 60000)).issuedAt);
        assertEquals(nonce, prefs.getString("nonce:d:telegram:c1", null));
        assertEquals(now + 5, prefs.getLong("last:d:telegram:c1", 0));
        // An end older than the last push is dropped; one with the last timestamp ends the call, once.
        assertNull(helper.handleIncomingCall(context, payload("d", "c1", "end", now + 4, now + 60000)));
        assertNotNull(helper.handleIncomingCall(context, payload("d", "c1", "end", now + 5, now + 60000)));
        assertNull(helper.handleIncomingCall(context, payload("d", "c1", "end", now + 5, now + 60000)));
        assertFalse(prefs.contains("active:d:telegram:c1"));
        // A ring after the call ended, even a newer one, doesn't bring it back.
        assertNull(helper.handleIncomingCall(context, payload("d", "c1", "ring", now + 10, now + 60000)));
        // A stored call past its expiry is no longer found or listed.
        helper.handleIncomingCall(context, payload("d", "c2", "ring", now, now + 60000));
        // The stored call is overwritten with an expiry in the past.
        prefs.edit().putString("active:d:telegram:c2", new JSONObject(payload("d", "c2", "ring", now - 90000, now - 1)).toString()).commit();
        assertNull(CallNotificationHelper.getCall(context, "d:telegram:c2"));
        assertTrue(CallNotificationHelper.listActiveCalls(context).isEmpty());
    }

    @Test
    public void aPushBeforeConfigureOrWithoutSignInIsDropped() throws Exception {
        Host host = new Host(line -> { });
        long now = System.currentTimeMillis();
        HashMap<String, String> ring = payload("p", "c1", "ring", now, now + 60000);
        // Not yet configured: nothing is recorded for the push.
        CallNotificationHelper.INSTANCE.handleCallPush(host.app, ring);
        assertFalse(host.app.getSharedPreferences("prism.call_notifications", 0).contains("last:p:telegram:c1"));
        configured("p");
        // Configured but the page never signed in: still nothing recorded, and no ringtone service
        // starts.
        CallNotificationHelper.INSTANCE.handleCallPush(host.app, ring);
        assertFalse(host.app.getSharedPreferences("prism.call_notifications", 0).contains("last:p:telegram:c1"));
        assertNull(host.service(IncomingCallRingtoneService.class));
    }

    @Test
    public void onlyTheStoredNonceOfAnActiveCallVerifiesAnIntent() {
        Context context = configured("n");
        long now = System.currentTimeMillis();
        CallNotification call = CallNotificationHelper.INSTANCE.handleIncomingCall(context, payload("n", "c1", "ring", now, now + 60000));
        Intent intent = CallNotificationHelper.createCallIntent(context, call, "answer", MainActivity.class);
        assertEquals(call.key(), CallNotificationHelper.getCallFromIntent(context, intent).key());
        // A forged or missing nonce, or the key of another call, fails verification.
        assertNull(CallNotificationHelper.getCallFromIntent(context, new Intent(intent).putExtra("prism.call.nonce", "forged")));
        assertNull(CallNotificationHelper.getCallFromIntent(context, new Intent(intent).putExtra("prism.call.nonce", (String) null)));
        assertNull(CallNotificationHelper.getCallFromIntent(context, new Intent(intent).putExtra("prism.call.key", "n:telegram:c2")));
        // Ending the call removes its nonce, so even the earlier genuine intent no longer
        // verifies.
        CallNotificationHelper.INSTANCE.endCall(context, "n", "telegram", "c1");
        assertNull(CallNotificationHelper.getCallFromIntent(context, intent));
        // The intent built for an ended call carries no nonce at all.
        assertNull(CallNotificationHelper.createCallIntent(context, call, "answer", MainActivity.class).getStringExtra("prism.call.nonce"));
    }

    @Test
    public void thePendingActionBelongsToItsUserAndExpires() throws Exception {
        Host host = new Host(line -> { });
        host.signIn(host.backend.origin(), "a1");
        IncomingCallTest.configure(host, "a1");
        SharedPreferences prefs = host.app.getSharedPreferences("prism.call_notifications", 0);
        long now = System.currentTimeMillis();
        // Only answer and open with a verified nonce become pending actions.
        CallNotification call = CallNotificationHelper.INSTANCE.handleIncomingCall(host.app, payload("a1", "c1", "ring", now, now + 60000));
        // A decline, and an open with a forged nonce, leave no pending action.
        host.send("activity", CallNotificationHelper.createCallIntent(host.app, call, "decline", MainActivity.class));
        host.send("activity", CallNotificationHelper.createCallIntent(host.app, call, "open", MainActivity.class).putExtra("prism.call.nonce", "forged"));
        assertFalse(prefs.contains("pending"));
        host.send("activity", CallNotificationHelper.createCallIntent(host.app, call, "open", MainActivity.class));
        JSONObject pending = new JSONObject(prefs.getString("pending", null));
        assertEquals("open", pending.getString("action"));
        // A pending action stored for another user, or past its expiry, reads as null.
        assertSame(JSONObject.NULL, pendingAction(host, pending.put("userId", "a2")));
        assertSame(JSONObject.NULL, pendingAction(host, pending.put("userId", "a1").put("expiresAt", now - 1)));
        // Acknowledging leaves the stored entry in place; with a valid expiry it is still
        // returned.
        host.call("CallNotifications", "acknowledge", new JSONObject().put("actionId", pending.getString("actionId")));
        assertTrue(prefs.contains("pending"));
        assertEquals("a1:telegram:c1", ((JSONObject) pendingAction(host, pending.put("expiresAt", now + 60000))).getString("key"));
    }

    /**
     * Writes the stored pending action directly and reads it back through the plugin, so each
     * stored variant can be checked.
     */
    static Object pendingAction(Host host, JSONObject stored) throws Exception {
        host.app.getSharedPreferences("prism.call_notifications", 0).edit().putString("pending", stored.toString()).commit();
        return host.call("CallNotifications", "getPendingAction", new JSONObject()).getResult().opt("action");
    }
}
