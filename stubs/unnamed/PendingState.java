// Stand-in for kotlinx.coroutines' Active state marker of a cancellable continuation.
package unnamed;

public final class PendingState {
    public static final PendingState INSTANCE = new PendingState();

    private PendingState() {
    }
}
