// Stand-in for kotlinx.coroutines' CompletedExceptionally: a failed state holding its exception.
package unnamed;

public class FailureResult {
    public final Throwable exception;
    public final boolean handled;

    public FailureResult(Throwable exception, boolean handled) {
        this.exception = exception;
        this.handled = handled;
    }

    public Throwable getCause() {
        return exception;
    }
}
