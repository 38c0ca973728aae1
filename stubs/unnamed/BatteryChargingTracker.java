// Stand-in for WorkManager's BatteryChargingTracker log tag.
package unnamed;

public final class BatteryChargingTracker {
    public static final String a = "WM-BatteryChrgTracker";
}
