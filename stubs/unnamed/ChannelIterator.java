// Stands in for kotlinx.coroutines' ChannelIterator as a Waiter: told when its waiting cell is cancelled.
package unnamed;

public interface ChannelIterator {
    void onCancel(QueueSegment segment, int index);
}
