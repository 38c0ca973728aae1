// Stand-in for androidx.concurrent's ResolvableFuture (compile-only).
package unnamed;

public class SettableResult {
    public Throwable exception;

    public SettableResult() {
    }

    public boolean setException(Throwable throwable) {
        this.exception = throwable;
        // Always true; ResolvableFuture gives false once already completed.
        return true;
    }
}
