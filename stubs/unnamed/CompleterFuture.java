// Stand-in for androidx.concurrent's CallbackToFutureAdapter.SafeFuture (compile-only).
package unnamed;

public final class CompleterFuture {
    public final FutureCompleter completer;
    public final SettableResult delegate = new SettableResult();

    public CompleterFuture(FutureCompleter completer) {
        this.completer = completer;
    }
}
