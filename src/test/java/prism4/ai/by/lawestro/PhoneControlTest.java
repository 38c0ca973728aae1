package prism4.ai.by.lawestro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.PhoneControlKind;

@RunWith(RobolectricTestRunner.class)
public class PhoneControlTest {
    @Test
    public void statusFollowsTheBoundServiceAndTheSwitch() throws Exception {
        Host host = new Host(line -> { });
        // The switch and the consent time are stored before the service binds, so the first status
        // shows what the switch alone gives: neither flag is on.
        host.prefs("deepresearch.android.phone_control", new JSONObject().put("enabled", true).put("consent_granted_at", 1_700_000_000_000L));
        JSONObject before = PhoneControlKind.phoneControlStatus(host.app);
        assertFalse(before.getBoolean("accessibilityEnabled"));
        assertFalse(before.getBoolean("controlActive"));

        Intent service = new Intent().setComponent(new ComponentName(host.app, PhoneControlAccessibilityService.class));
        host.bind(service, true);
        JSONObject bound = PhoneControlKind.phoneControlStatus(host.app);
        assertTrue(bound.getBoolean("accessibilityEnabled"));
        assertTrue(bound.getBoolean("controlActive"));
        assertTrue(bound.getBoolean("consentGranted"));
        assertTrue(PhoneControlAccessibilityService.instance.controlEnabled);
        // The device id LocalFilesPlugin scopes files by is minted once and reported in the status.
        String id = PhoneControlAccessibilityService.helper.getPhoneDeviceId(host.app);
        assertEquals(id, PhoneControlKind.phoneControlStatus(host.app).getString("deviceId"));

        // Turning the switch off leaves the service bound: accessibilityEnabled stays true while
        // controlActive and the service's own flag drop.
        PhoneControlKind.disablePhoneControl(host.app);
        JSONObject disabled = PhoneControlKind.phoneControlStatus(host.app);
        assertTrue(disabled.getBoolean("accessibilityEnabled"));
        assertFalse(disabled.getBoolean("controlActive"));
        assertFalse(PhoneControlAccessibilityService.instance.controlEnabled);

        // Only unbinding the service clears accessibilityEnabled.
        host.bind(service, false);
        assertFalse(PhoneControlKind.phoneControlStatus(host.app).getBoolean("accessibilityEnabled"));
    }
}
