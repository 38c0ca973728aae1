// Stand-in for WorkManager's BatteryNotLowTracker log tag.
package unnamed;

public final class BatteryNotLowTracker {
    public static final String a = "WM-BatteryNotLowTracker";
}
