// Stands in for kotlinx.coroutines' Waiter: told when its waiting cell is cancelled.
package unnamed;

public interface WaitingHandle {
    void onEvent(QueueSegment segment, int index);
}
