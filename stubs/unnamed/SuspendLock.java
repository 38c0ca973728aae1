// Stands in for kotlinx.coroutines' MutexImpl: the owner field and its updater, and unlock.
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class SuspendLock {
    public volatile Object owner;
    public static final AtomicReferenceFieldUpdater OWNER = AtomicReferenceFieldUpdater.newUpdater(SuspendLock.class, Object.class, "owner");

    /** Releases the lock: it no longer records an owner. */
    public void unlock(Object owner) {
        // Ignores owner and never throws, unlike MutexImpl.unlock.
        OWNER.set(this, null);
    }
}
