// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Completer (compile-only).
package unnamed;

public final class FutureCompleter {
    public SettableResult cancellation;
    public CompleterFuture future;
    public Object tag;

    public FutureCompleter() {
    }

    /** Completer.set (compile-only). */
    public void onSuccess(Object value) {
    }

    /** Completer.setException (compile-only). */
    public void onFailure(Throwable throwable) {
    }
}
