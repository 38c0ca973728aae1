// Stand-in for the log tag of WorkManager's Data class.
package unnamed;

public final class WorkDataLog {
    public static final String TAG = "WM-Data";
}
