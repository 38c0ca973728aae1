/*
 * Pulls elements from a Channel one receive cell at a time. hasNextSuspend claims the next index
 * from the channel's shared receive counter, maps it to a segment and cell, and tries to take an
 * element. When the cell has nothing yet, it claims a cancellable continuation for the caller and
 * stores it in continuation so onCancel can reach it, then keeps claiming cells until it gets an
 * element or sees the channel closed. The element, or the CLOSED marker, is parked in state;
 * next() hands it out and resets state to UNDEFINED, so hasNextSuspend must run before each
 * next().
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * 信道迭代实现类
 * 用于遍历和消费信道中的元素
 */
public final class ChannelIteratorImpl implements ChannelIterator {

    /**
     * Holds UNDEFINED, CLOSED, or an element that hasNextSuspend fetched and next() has not yet
     * returned.
     */
    public Object state;
    /**
     * Set only while hasNextSuspend waits on its slow path, and cleared once an element or the
     * close is seen.
     */
    public CancellableCont continuation;
    public final Channel channel;

    public ChannelIteratorImpl(Channel channel) {
        this.channel = channel;
        // Starting at UNDEFINED sends the first hasNextSuspend to the channel and makes a
        // premature next() report that hasNext was not called.
        this.state = ChannelSymbols.UNDEFINED;
    }

    /**
     * 取消操作，传播取消信号到续体
     * @param segment 段
     * @param index 索引
     */
    @Override
    public final void onCancel(QueueSegment segment, int index) {
        // Reads the field once so a concurrent clear cannot null it between the check and the
        // call; with no stored waiter nothing happens.
        CancellableCont waiter = this.continuation;
        if (waiter != null) {
            waiter.onCancel(segment, index);
        }
    }

    /**
     * 挂起等待下一个元素
     * @param completion 当前协程的续体
     * @return 布尔值表示是否有下一个元素
     */
    public final Object hasNextSuspend(ContinuationBase completion) {
        Channel channel = this.channel;
        // Any other state is an element already fetched but not yet taken, so true is returned
        // without consuming another cell; CLOSED re-enters the loop, which sees the close again.
        if (this.state == ChannelSymbols.UNDEFINED || this.state == ChannelSymbols.CLOSED) {
            AtomicReferenceFieldUpdater segmentUpdater = Channel.segmentUpdater;
            // The search starts from the channel's current receive segment and moves forward as
            // indices grow.
            Segment segment = (Segment) segmentUpdater.get(channel);
            while (true) {
                if (channel.isClosedForReceive()) {
                    this.state = ChannelSymbols.CLOSED;
                    // A close with a cause is rethrown to the caller; a plain close ends iteration
                    // with false.
                    Throwable cancel = channel.getCloseCauseOrNull(); // 获取关闭原因
                    if (cancel != null) {
                        int recoveryMode = StackTraceRecovery.mode;
                        throw sneakyThrow(cancel);
                    }
                    return false;
                }
                // Every pass claims a fresh index, even after a failed segment lookup; for
                // example, if SEGMENT_SIZE were 32, index 70 would map to segment 2, cell 6.
                long index = Channel.counterUpdater.getAndIncrement(channel);
                long segmentId = index / ChannelSymbols.SEGMENT_SIZE; // 分段ID
                int cell = (int) (index % ChannelSymbols.SEGMENT_SIZE); // 分段内索引

                if (segment.id != segmentId) {
                    // A null result makes the loop retry with a new index, leaving the claimed one
                    // behind.
                    Segment found = channel.findSegment(segmentId, segment);
                    if (found == null) {
                        continue;
                    }
                    segment = found;
                }
                // The first attempt passes no waiter, so the cell cannot park this call: SUSPENDED
                // moves on to the next index, FAILED falls to the slow path, and any other value
                // is the element itself.
                Object result = channel.updateCellReceive(segment, cell, index, null);
                if (result != ChannelSymbols.RESUMED) {
                    if (result != ChannelSymbols.SUSPENDED) {
                        if (result == ChannelSymbols.FAILED) {
                            // 为当前协程创建可取消续体
                            CancellableCont orCreateCancellableContinuation = CoroutineUtilsHelper.tryClaimResult(IoUtils.intercepted(completion));
                            waiting:
                            {
                                try {
                                    this.continuation = orCreateCancellableContinuation; // 存储在该迭代器中以支持取消
                                    // The same cell is retried, this time with the iterator as the
                                    // waiter.
                                    Object firstResult = channel.updateCellReceive(segment, cell, index, this);
                                    if (firstResult == ChannelSymbols.RESUMED) {
                                        // On RESUMED the stored continuation receives this segment
                                        // and cell through onCancel, and the block exits without
                                        // resuming it here.
                                        onCancel(segment, cell);
                                        break waiting;
                                    } else if (firstResult == ChannelSymbols.SUSPENDED) {
                                        // Earlier segments are cleaned only when the index lies
                                        // below the senders counter.
                                        if (index < channel.getSendersCounter()) {
                                            segment.cleanPrev();
                                        }
                                        Segment nextSegment = (Segment) Channel.segmentUpdater.get(channel);
                                        while (true) {
                                            if (channel.isClosedForReceive()) {
                                                CancellableCont waiter = this.continuation;
                                                // Throws NullPointerException if no continuation is
                                                // stored; the field is cleared before resuming so
                                                // onCancel no longer reaches it.
                                                waiter.getClass();
                                                this.continuation = null;
                                                this.state = ChannelSymbols.CLOSED;
                                                Throwable cancel2 = channel.getCloseCauseOrNull();
                                                if (cancel2 != null) {
                                                    // The waiting caller gets the close cause as a
                                                    // failure, or false for a plain close.
                                                    waiter.resumeWith(new FailureBox(cancel2)); // 以错误恢复
                                                } else {
                                                    waiter.resumeWith(Boolean.FALSE); // 无更多元素，恢复
                                                }
                                                break waiting;
                                            }
                                            long nextIndex = Channel.counterUpdater.getAndIncrement(channel);
                                            long segmentSize = ChannelSymbols.SEGMENT_SIZE;
                                            long nextSegmentId = nextIndex / segmentSize; // 分段ID
                                            int nextCell = (int) (nextIndex % segmentSize); // 分段内索引
                                            if (nextSegment.id != nextSegmentId) {
                                                Segment foundNext = channel.findSegment(nextSegmentId, nextSegment);
                                                if (foundNext == null) {
                                                    continue;
                                                }
                                                nextSegment = foundNext;
                                            }
                                            Object nextResult = channel.updateCellReceive(nextSegment, nextCell, nextIndex, this);
                                            if (nextResult != ChannelSymbols.RESUMED) {
                                                if (nextResult == ChannelSymbols.SUSPENDED) {
                                                    if (nextIndex < channel.getSendersCounter()) {
                                                        nextSegment.cleanPrev();
                                                    }
                                                } else if (nextResult != ChannelSymbols.FAILED) { // 已取得元素
                                                    nextSegment.cleanPrev();
                                                    this.state = nextResult;
                                                    this.continuation = null;
                                                    break;
                                                } else {
                                                    // With the iterator passed as waiter, FAILED is
                                                    // treated as impossible.
                                                    throw new IllegalStateException("unexpected");
                                                }
                                            } else {
                                                onCancel(nextSegment, nextCell);
                                                break waiting;
                                            }
                                        }
                                    } else {
                                        segment.cleanPrev();
                                        this.state = firstResult;
                                        this.continuation = null;
                                    }
                                    // Reached only after an element was stored in state, either
                                    // from the first retry or from the loop.
                                    orCreateCancellableContinuation.resume(Boolean.TRUE, null);
                                } catch (Throwable th) {
                                    // Any exception cancels the claimed continuation before it is
                                    // rethrown, so it is not left pending.
                                    orCreateCancellableContinuation.cancel();
                                    throw th;
                                }
                            }
                            // Returns what the continuation reports for this call, which the
                            // resume calls above may already have set.
                            return orCreateCancellableContinuation.getResult();
                        }
                        // Fast path: the element arrived without suspending, so it is stored and
                        // true is returned at once.
                        segment.cleanPrev(); // 清理前驱段引用
                        this.state = result;
                        return true;
                    } else if (index < channel.getSendersCounter()) {
                        segment.cleanPrev();
                    }
                } else {
                    ErrorReporter.fail("unreachable");
                    return null;
                }
            }
        } else {
            return true;
        }
    }

    /**
     * 获取下一个元素
     * @return 下一个元素
     */
    public final Object next() {
        Object obj = this.state;
        // Only a fetched element or CLOSED is handed out; state returns to UNDEFINED, so the next
        // element needs a fresh hasNextSuspend.
        if (obj != ChannelSymbols.UNDEFINED) {
            this.state = ChannelSymbols.UNDEFINED;
            if (obj == ChannelSymbols.CLOSED) {
                // A CLOSED state makes next() throw the channel's close cause instead of returning
                // a value.
                Throwable cancel = this.channel.getCloseCause();
                int recoveryMode = StackTraceRecovery.mode;
                throw sneakyThrow(cancel);
            }
            return obj;
        }
        ErrorReporter.fail("`hasNext()` has not been invoked");
        return null;
    }

    // 在不声明受检异常的情况下重新抛出任意 Throwable
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
