/*
 * Coroutine completion hook that wakes a thread parked waiting on it; the event loop is only
 * stored.
 */
package unnamed;

import java.util.concurrent.locks.LockSupport;

import kotlin.jvm.internal.Intrinsics;

public final class UnparkingTask extends CoroutineBase {
    public final Thread waitingThread;
    public final EventLoop eventLoop;

    public UnparkingTask(ExecutionContext coroutineContext, Thread thread, EventLoop eventLoop) {
        super(coroutineContext, true);
        this.waitingThread = thread;
        this.eventLoop = eventLoop;
    }

    // Wakes the waiting thread unless the completion happens on that thread itself.
    @Override
    public final void resume(Object obj) {
        Thread thread = Thread.currentThread();
        Thread thread2 = this.waitingThread;
        // On the waiting thread itself there is nothing parked to wake, and an extra unpark would
        // leave a permit that makes that thread's next park return at once.
        if (!Intrinsics.areEqual(thread, thread2)) {
            LockSupport.unpark(thread2);
        }
    }
}
