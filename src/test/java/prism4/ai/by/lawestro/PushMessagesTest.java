package prism4.ai.by.lawestro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** New push tokens and pushes of other types: through the messaging service to the page and the backend. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    /**
     * Every line the host prints; sawEvent searches them.
     */
    private final List<String> out = new ArrayList<>();

    private Host listening(String eventName) throws Exception {
        Host host = new Host(out::add);
        host.call("PushNotifications", "addListener", new JSONObject().put("eventName", eventName));
        return host;
    }

    private boolean sawEvent(String eventName, String text) {
        // Event name and text must appear in the same printed line, not just anywhere in the
        // output.
        return out.stream().anyMatch(l -> l.contains("\"event\":\"" + eventName + "\"") && l.contains(text));
    }

    @Test
    public void newTokenReachesThePageAndIsRegisteredForTheSignedInUser() throws Exception {
        Host host = listening("registration");
        host.signIn(host.backend.origin(), "push-u1");
        // Stores the user the backend registration is made for; the token arriving afterwards is
        // registered for that user.
        host.call("CallNotifications", "configure", new JSONObject().put("userId", "push-u1").put("apiOrigin", host.backend.origin()));
        host.newToken("token-push-u1");
        assertTrue(out.toString(), sawEvent("registration", "token-push-u1"));
        assertEquals("token-push-u1", host.backend.pushTokens.get("push-u1"));
    }

    @Test
    public void otherPushesReachThePage() throws Exception {
        Host host = listening("pushNotificationReceived");
        host.push(new JSONObject().put("type", "marketing").put("text", "Spring offer"));
        assertTrue(out.toString(), sawEvent("pushNotificationReceived", "Spring offer"));
    }

    @Test
    public void tokenIsNotRegisteredWithoutAStoredUserOrALiveSignIn() throws Exception {
        Host host = listening("registration");
        host.newToken("token-nobody");
        assertTrue(sawEvent("registration", "token-nobody"));
        // With no stored user the page still gets the token but the backend does not.
        assertFalse(host.backend.pushTokens.containsValue("token-nobody"));
        host.signIn(host.backend.origin(), "push-u3");
        host.call("CallNotifications", "configure", new JSONObject().put("userId", "push-u3").put("apiOrigin", host.backend.origin()));
        // The user stays stored but the cookies go, so without a live sign-in the token is not
        // registered.
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        host.newToken("token-signed-out");
        assertTrue(sawEvent("registration", "token-signed-out"));
        assertNull(host.backend.pushTokens.get("push-u3"));
    }
}
