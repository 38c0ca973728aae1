// Stand-in for WorkManager's StorageNotLowTracker log tag.
package unnamed;

public final class StorageNotLowTag {
    public static final String TAG = "WM-StorageNotLowTracker";
}
