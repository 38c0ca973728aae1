package prism4.ai.by.lawestro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import unnamed.PluginCall;

/** The native call's audio route: CallAudioRoute's page calls, the ongoing call service and its notification. */
@RunWith(RobolectricTestRunner.class)
public class CallAudioRouteTest {
    private final List<String> out = new ArrayList<>();
    private Host host;

    /**
     * OngoingCallService.instance is static, so a call a test leaves running would still be active
     * in the next test; it is ended here and the activity torn down.
     */
    @After
    public void endLeftoverCall() {
        if (OngoingCallService.instance != null) {
            OngoingCallService.instance.endCall(null, false);
        }
        host.controller.pause().stop().destroy();
    }

    /**
     * RECORD_AUDIO is granted first, so the call settles without a permission prompt. Returns the
     * session id that later route and media calls must quote.
     */
    static String start(Host host) throws Exception {
        shadowOf(host.app).grantPermissions("android.permission.RECORD_AUDIO");
        PluginCall call = host.call("CallAudioRoute", "startHandsetCall", new JSONObject());
        assertFalse(String.valueOf(call.errorMessage), call.isRejected());
        return call.getResult().getString("sessionId");
    }

    /**
     * A rejection becomes {"error": message}, so every assertion reads one JSON shape whether the
     * call succeeded or not.
     */
    static JSONObject call(Host host, String plugin, String method, JSONObject data) throws Exception {
        PluginCall call = host.call(plugin, method, data);
        return call.isRejected() ? new JSONObject().put("error", call.errorMessage) : call.getResult();
    }

    private AudioManager audio() {
        return (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void handsetCallAsksForTheMicrophoneAndHangsUpFromItsNotification() throws Exception {
        host = new Host(out::add);
        PluginCall call = host.call("CallAudioRoute", "startHandsetCall", new JSONObject());
        // The microphone isn't granted yet, so the call stays pending until the prompt is
        // answered.
        assertFalse(call.isSettled());
        host.answerPermissions(true);
        JSONObject route = call.getResult();
        assertEquals("earpiece", route.getString("route"));
        assertTrue(route.getBoolean("active"));
        assertEquals(OngoingCallService.instance.sessionId, route.getString("sessionId"));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio().getMode());
        assertNotNull(shadowOf(audio()).getLastAudioFocusRequest());
        OngoingCallService service = host.service(OngoingCallService.class);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Hang up", notification.actions[0].title.toString());

        // "4102" is the key Host gives an untagged notification with that id; action 0 is the
        // "Hang up" asserted above.
        host.tap("4102", 0);
        assertNull(OngoingCallService.instance);
        assertNull(host.service(OngoingCallService.class));
        assertEquals(AudioManager.MODE_NORMAL, audio().getMode());
        assertNotNull(shadowOf(audio()).getLastAbandonedAudioFocusRequest());
        // lastState outlives the service: the page can still read the final inactive state after
        // the call ends.
        assertFalse(OngoingCallService.lastState.getBoolean("active"));
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getActiveNotifications().length);
    }

    @Test
    public void speakerphoneSwitchesTheRouteOfItsOwnSessionOnly() throws Exception {
        host = new Host(out::add);
        String session = start(host);
        // The session id from start must be quoted; the route answer reports both the route name
        // and the speakerphone flag.
        JSONObject on = call(host, "CallAudioRoute", "setSpeakerphone", new JSONObject().put("sessionId", session).put("enabled", true));
        assertEquals("speaker", on.getString("route"));
        assertTrue(on.getBoolean("speakerphone"));
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, audio().getCommunicationDevice().getType());
        JSONObject off = call(host, "CallAudioRoute", "setSpeakerphone", new JSONObject().put("sessionId", session).put("enabled", false));
        assertEquals("earpiece", off.getString("route"));
        assertFalse(off.getBoolean("speakerphone"));

        // A session id other than the running call's is refused, so a page holding an earlier call
        // can't steer the current one.
        assertEquals("The call session has changed.", call(host, "CallAudioRoute", "setSpeakerphone",
                new JSONObject().put("sessionId", "earlier").put("enabled", true)).getString("error"));
        // The enabled flag has no default: leaving it out is an error, not a switch off.
        assertEquals("The speakerphone state is required.", call(host, "CallAudioRoute", "setSpeakerphone",
                new JSONObject().put("sessionId", session)).getString("error"));
        // A stale stop leaves the call running.
        assertFalse(call(host, "CallAudioRoute", "stopCall", new JSONObject().put("sessionId", "earlier")).getBoolean("active"));
        assertNotNull(OngoingCallService.instance);
        // stopCall answers active false for a stale and a matching session alike; only the
        // matching one ends the call.
        assertFalse(call(host, "CallAudioRoute", "stopCall", new JSONObject().put("sessionId", session)).getBoolean("active"));
        assertNull(OngoingCallService.instance);
        // After the stop, the same session id finds no call and gets a different message.
        assertEquals("No call is active.", call(host, "CallAudioRoute", "setSpeakerphone",
                new JSONObject().put("sessionId", session).put("enabled", true)).getString("error"));
    }

    @Test
    public void refusedMicrophoneOrASecondCallIsRejected() throws Exception {
        host = new Host(out::add);
        PluginCall refused = host.call("CallAudioRoute", "startHandsetCall", new JSONObject());
        host.answerPermissions(false);
        assertEquals("Allow microphone access to start a call.", refused.errorMessage);
        assertNull(OngoingCallService.instance);

        start(host);
        assertEquals("A call is already active.", call(host, "CallAudioRoute", "startHandsetCall", new JSONObject()).getString("error"));
    }

    @Test
    public void routePrefersAHeadsetAndFallsBackToTheSystemRoute() throws Exception {
        host = new Host(out::add);
        AudioDeviceInfo earpiece = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build();
        AudioDeviceInfo speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build();
        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
        // Earpiece, speaker and wired headset are all available: the headset wins over the
        // earpiece.
        shadowOf(audio()).setAvailableCommunicationDevices(Arrays.asList(earpiece, speaker, headset));
        String session = start(host);
        assertEquals("wired", OngoingCallService.instance.audioRouteState().getString("route"));
        call(host, "CallAudioRoute", "stopCall", new JSONObject().put("sessionId", session));
        // Ending the call clears the communication device it had set.
        assertNull(audio().getCommunicationDevice());

        // Only a loudspeaker: the call is not put on it, the system keeps the route.
        shadowOf(audio()).setAvailableCommunicationDevices(Arrays.asList(speaker));
        start(host);
        assertEquals("system", OngoingCallService.instance.audioRouteState().getString("route"));
        assertNull(audio().getCommunicationDevice());
    }
}
