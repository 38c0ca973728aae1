// Stands in for kotlinx.coroutines' mutex onCancellation lambda: unlocks for the waiter when its resume is cancelled.
package unnamed;

public final class UnlockHandler implements CancelHandler {
    public final SuspendLock lock;
    public final ContinuationWithOwner owner;

    public UnlockHandler(SuspendLock lock, ContinuationWithOwner owner) {
        this.lock = lock;
        this.owner = owner;
    }

    @Override
    public void onCancel(Throwable cause) {
        this.lock.unlock(null);
    }
}
