package prism4.ai.by.lawestro;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import unnamed.PhoneControlKind;

/**
 * The phone-control accessibility service. While the system keeps it connected, {@link #instance}
 * is set, which is what the phone-control status reports as "accessibility enabled"; control is
 * active only while the user's enabled flag is also on.
 */
public class PhoneControlAccessibilityService extends AccessibilityService {
    /** The connected service, or null while the user has not enabled it. */
    public static volatile PhoneControlAccessibilityService instance;
    /** One shared helper, so device ids are minted under a single lock. */
    public static final PhoneControlKind helper = PhoneControlKind.INSTANCE;

    /** Whether the user's phone-control switch is on (re-read from its prefs). */
    public volatile boolean controlEnabled;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
        refreshEnabledState();
    }

    /** Re-reads the user's enabled flag; with it off the service stops acting on the phone. */
    public void refreshEnabledState() {
        controlEnabled = getSharedPreferences("deepresearch.android.phone_control", 0).getBoolean("enabled", false);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (instance == this) {
            instance = null;
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
