package prism4.ai.by.lawestro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.PluginCall;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsAndAnswersAPageCall() throws Exception {
        Host host = new Host(line -> { });
        // The bridge starts with eight plugins; adding or removing one changes this count.
        assertEquals(8, host.activity.getBridge().getPlugins().size());
        PluginCall call = host.call("CallNotifications", "getPendingAction", new JSONObject());
        assertFalse(call.isRejected());
        // With nothing pending, the call still resolves, with an explicit null action rather than
        // a missing key.
        assertEquals(JSONObject.NULL, call.getResult().opt("action"));
        // A method the plugin lacks is rejected with the code UNIMPLEMENTED, not thrown.
        PluginCall missing = host.call("CallNotifications", "noSuchMethod", new JSONObject());
        assertEquals("UNIMPLEMENTED", missing.errorCode);
    }
}
