package prism4.ai.by.lawestro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Call media: CallMedia's page calls, NativeCallSession's stream to the backend stand-in, states to the page. */
@RunWith(RobolectricTestRunner.class)
public class CallMediaTest {
    private final List<String> out = new java.util.concurrent.CopyOnWriteArrayList<>();
    private Host host;

    @After
    public void endLeftoverCall() {
        if (OngoingCallService.instance != null) {
            OngoingCallService.instance.endCall(null, false);
        }
        host.controller.pause().stop().destroy();
    }

    private Host signedIn(String user) throws Exception {
        host = new Host(out::add);
        host.signIn(host.backend.origin(), user);
        host.call("CallMedia", "addListener", new JSONObject().put("eventName", "callState"));
        return host;
    }

    private JSONObject attach(String session, String provider, String callId) throws Exception {
        return CallAudioRouteTest.call(host, "CallMedia", "attach", new JSONObject().put("sessionId", session)
                .put("apiOrigin", host.backend.origin()).put("provider", provider).put("callId", callId).put("caller", " Ada "));
    }

    /**
     * Polls for up to 15 s, pumping the host every 10 ms; a timeout fails with everything reported
     * so far.
     */
    private void await(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("waiting for " + what + ": " + out, System.currentTimeMillis() < end);
            host.pump();
            Thread.sleep(10);
        }
    }

    /**
     * Counts callState event lines containing the text. This matches the serialized JSON as a
     * substring, so a key order or spacing other than the expected fragment won't match.
     */
    private long events(String text) {
        return out.stream().filter(l -> l.startsWith("{\"event\":\"callState\"") && l.contains(text)).count();
    }

    @Test
    public void attachedCallStreamsBothWaysAndHangsUpOverTheSocket() throws Exception {
        signedIn("media-u1");
        String session = CallAudioRouteTest.start(host);
        // The frame count before attaching, so the hang-up frame is looked for only among frames
        // sent after this point.
        int texts = host.backend.mediaTexts.size();
        JSONObject state = attach(session, "whatsapp", "wa-m1");
        assertEquals("wa-m1", state.getString("callId"));
        assertTrue(state.getBoolean("active"));
        await("connected", () -> events("\"state\":\"connected\"") > 0);
        long sent = host.backend.mediaBytes;
        // mediaSilent false means the frames carry the microphone's tone, not zeros.
        await("microphone frames", () -> host.backend.mediaBytes > sent && !host.backend.mediaSilent);

        assertTrue(host.backend.sendMedia("{\"type\":\"status\",\"status\":\"active\",\"callId\":\"wa-m1\"}"));
        await("server event", () -> events("\"status\":\"active\"") == 1);
        assertTrue(host.backend.sendMediaAudio(new byte[640]));
        await("playback", () -> OngoingCallService.instance.mediaSession.playbackTrack != null);
        // When the activity comes back, the last server status reaches the page again: a second
        // active event.
        host.controller.pause().resume();
        host.pump();
        assertEquals(2, events("\"status\":\"active\""));

        assertFalse(CallAudioRouteTest.call(host, "CallMedia", "setMuted", new JSONObject().put("sessionId", session).put("muted", true)).has("error"));
        assertTrue(OngoingCallService.lastState.getBoolean("muted"));
        // WhatsApp mute both sends a mute frame to the server and silences the microphone frames.
        await("mute frame and silence", () -> host.backend.mediaTexts.contains("{\"type\":\"mute\",\"muted\":true}") && host.backend.mediaSilent);

        CallAudioRouteTest.call(host, "CallAudioRoute", "stopCall", new JSONObject().put("sessionId", session));
        await("hang-up", () -> host.backend.mediaTexts.subList(texts, host.backend.mediaTexts.size()).contains("{\"type\":\"hangup\"}"));
        // The hang-up went over the socket, so no HTTP hang-up action is made for this call.
        assertFalse(host.backend.callActions.contains("hangup whatsapp/wa-m1"));
        assertEquals("ended", OngoingCallService.lastState.getJSONObject("event").getString("status"));
    }

    @Test
    public void attachAndMuteAreRefusedWithTheirMessages() throws Exception {
        signedIn("media-u2");
        // The checks run in this order: an Android call, the session id, the origin's scheme, the
        // provider, then sign-in at that origin.
        assertEquals("No Android call is active.", attach("none", "telegram", "tg-r0").getString("error"));
        String session = CallAudioRouteTest.start(host);
        assertEquals("The call session has changed.", attach("earlier", "telegram", "tg-r1").getString("error"));
        assertEquals("A valid API origin is required.", CallAudioRouteTest.call(host, "CallMedia", "attach", new JSONObject()
                .put("sessionId", session).put("apiOrigin", "ftp://example.com").put("provider", "telegram").put("callId", "tg-r2")).getString("error"));
        assertEquals("Provider must be telegram or whatsapp.", attach(session, "skype", "tg-r3").getString("error"));
        // A valid https origin, but one the page isn't signed in at.
        assertEquals("Sign in again before calling.", CallAudioRouteTest.call(host, "CallMedia", "attach", new JSONObject()
                .put("sessionId", session).put("apiOrigin", "https://calls.example.com").put("provider", "telegram").put("callId", "tg-r4")).getString("error"));
        assertEquals("No call is active.", CallAudioRouteTest.call(host, "CallMedia", "setMuted",
                new JSONObject().put("sessionId", session).put("muted", true)).getString("error"));
        // A missing muted value gets the generic null message, not one of its own.
        assertEquals("Required value was null.", CallAudioRouteTest.call(host, "CallMedia", "setMuted",
                new JSONObject().put("sessionId", session)).getString("error"));
        assertFalse(attach(session, "telegram", "tg-r5").has("error"));
        // One attach per call: a second, even with another call id, is refused.
        assertEquals("Native call audio is unavailable or already attached.", attach(session, "telegram", "tg-r6").getString("error"));
    }

    @Test
    public void telegramMuteStaysOnTheDevice() throws Exception {
        signedIn("media-u3");
        String session = CallAudioRouteTest.start(host);
        attach(session, "telegram", "tg-m1");
        await("connected", () -> events("\"state\":\"connected\"") > 0);
        int texts = host.backend.mediaTexts.size();
        CallAudioRouteTest.call(host, "CallMedia", "setMuted", new JSONObject().put("sessionId", session).put("muted", true));
        await("silence", () -> host.backend.mediaSilent);
        // Telegram mute sends no text frame; only the microphone frames turn silent.
        assertEquals(texts, host.backend.mediaTexts.size());
        assertTrue(OngoingCallService.lastState.getBoolean("muted"));
    }

    @Test
    public void lostStreamIsRetriedThreeTimesThenHungUpOverHttp() throws Exception {
        signedIn("media-u4");
        host.backend.refusedStreams.add("wa-lost");
        String session = CallAudioRouteTest.start(host);
        attach(session, "whatsapp", "wa-lost");
        await("call end", () -> OngoingCallService.instance == null);
        // Four refused streams: the first attempt and three retries, after which the call ends and
        // is hung up over HTTP instead.
        assertEquals(4, out.stream().filter(l -> l.contains("\"media\":\"refused\"") && l.contains("wa-lost")).count());
        assertEquals(1, events("\"state\":\"reconnecting\",\"attempt\":3"));
        JSONObject event = OngoingCallService.lastState.getJSONObject("event");
        assertEquals("The call connection was lost.", event.getString("message"));
        assertEquals("native_call_failed", event.getString("code"));
        await("hang-up over HTTP", () -> host.backend.callActions.contains("hangup whatsapp/wa-lost"));
    }

    @Test
    public void callWithoutMediaEndsAfterThirtySeconds() throws Exception {
        signedIn("media-u5");
        CallAudioRouteTest.start(host);
        // After 29 s with no media attached the call still runs; one more second reaches the 30 s
        // limit and ends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        host.pump();
        assertNotNull(OngoingCallService.instance);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.pump();
        assertNull(OngoingCallService.instance);
        assertNull(host.service(OngoingCallService.class));
        assertEquals("No call media was attached in time.", OngoingCallService.lastState.getJSONObject("event").getString("message"));
        assertEquals(AudioManager.MODE_NORMAL, ((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE)).getMode());
    }
}
