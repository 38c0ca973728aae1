// Stands in for kotlinx.coroutines' BufferedChannel: the receive-side state a channel iterator works on.
package unnamed;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public abstract class Channel {
    public volatile Segment receiveSegment;
    public volatile long receivers;
    public static final AtomicReferenceFieldUpdater segmentUpdater = AtomicReferenceFieldUpdater.newUpdater(Channel.class, Segment.class, "receiveSegment");
    public static final AtomicLongFieldUpdater counterUpdater = AtomicLongFieldUpdater.newUpdater(Channel.class, "receivers");

    public abstract boolean isClosedForReceive();

    public abstract Throwable getCloseCauseOrNull();

    public abstract Throwable getCloseCause();

    public abstract Segment findSegment(long id, Segment start);

    public abstract Object updateCellReceive(Segment segment, int index, long counter, Object waiter);

    public abstract long getSendersCounter();
}
