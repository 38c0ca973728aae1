// Stand-in for androidx.concurrent's CallbackToFutureAdapter.SafeFuture, a ListenableFuture (compile-only).
package unnamed;

public final class CompleterFuture extends TaskFuture {
    public final FutureCompleter completer;
    public final SettableResult delegate = new SettableResult();

    public CompleterFuture(FutureCompleter completer) {
        super((byte) 10);
        this.completer = completer;
    }
}
