/*
 * Delayed event-loop entry that, when run, resumes its continuation in place with the event loop
 * as the value; index starts at -1, and toString appends the continuation.
 */
package unnamed;

public final class ScheduledTask
extends DelayedTask {
    public final EventLoopBase task;
    public final CancellableCont dispatcher;

    public ScheduledTask(EventLoopBase eventLoop, long l, CancellableCont continuation) {
        this.task = eventLoop;
        this.nanoTime = l;
        this.index = -1;
        this.dispatcher = continuation;
    }

    @Override
    public final void run() {
        this.dispatcher.resumeUndispatched(this.task);
    }

    @Override
    public final String toString() {
        return super.toString() + this.dispatcher;
    }
}
