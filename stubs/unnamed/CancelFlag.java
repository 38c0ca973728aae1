// Stand-in for an AtomicBoolean-like cancellation flag used by WorkManager's executeAsync (compile-only).
package unnamed;

public final class CancelFlag {
    public int value;

    public CancelFlag(int value) {
        this.value = value;
    }
}
