// Stand-in for androidx.core's CallbackWithHandler failure runnable.
package unnamed;

public final class FailureTask implements Runnable {
    public final ContextCallback callback;
    public final int reason;

    public FailureTask(ContextCallback callback, int reason) {
        this.callback = callback;
        this.reason = reason;
    }

    @Override
    public void run() {
    }
}
