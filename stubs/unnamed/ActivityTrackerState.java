// Stand-in for AndroidX lifecycle's ReportFragment companion state read by ActivityCallbacks.
package unnamed;

public final class ActivityTrackerState {
    public static int mode;
}
