// Stand-in for Play services' Task (compile-only: holds a result or a failure).
package unnamed;

public class PlayTask {
    public Object result;
    public Exception exception;
    public boolean complete;

    public static PlayTask completed(Object value) {
        PlayTask task = new PlayTask();
        task.complete(value, null);
        return task;
    }

    public synchronized void complete(Object value, Exception failure) {
        this.result = value;
        this.exception = failure;
        this.complete = true;
    }

    /** addOnCompleteListener: returns this task. */
    public PlayTask g(MessagingCompletionListener listener) {
        // Drops the listener; Play services calls it once complete.
        return this;
    }

    /** continueWith on an executor. */
    public PlayTask i(DirectExecutor executor, ErrorReporter continuation) {
        return new PlayTask();
    }

    /** continueWithTask on an executor. */
    public PlayTask j(DirectExecutor executor, DeliveryContinuation continuation) {
        return new PlayTask();
    }
}
