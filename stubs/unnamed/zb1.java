// Stand-in for Play services' Task (compile-only: holds a result or a failure).
package unnamed;

public class zb1 {
    public Object result;
    public Exception exception;
    public boolean complete;

    public static zb1 completed(Object value) {
        zb1 task = new zb1();
        task.complete(value, null);
        return task;
    }

    public synchronized void complete(Object value, Exception failure) {
        this.result = value;
        this.exception = failure;
        this.complete = true;
    }

    /** addOnCompleteListener: returns this task. */
    public zb1 g(c4 listener) {
        return this;
    }

    /** continueWith on an executor. */
    public zb1 i(f9 executor, ErrorReporter continuation) {
        return new zb1();
    }

    /** continueWithTask on an executor. */
    public zb1 j(f9 executor, p2 continuation) {
        return new zb1();
    }
}
