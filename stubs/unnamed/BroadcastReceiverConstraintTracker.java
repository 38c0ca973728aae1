// Stand-in for WorkManager's BroadcastReceiverConstraintTracker (kind g: charging, battery, storage).
package unnamed;

public class BroadcastReceiverConstraintTracker {
    public int g;
    public Object state;

    /** setState: the tracked condition changed. */
    public void b(Object value) {
        // Only stores the value; WorkManager also notifies listeners when the state changes.
        state = value;
    }
}
