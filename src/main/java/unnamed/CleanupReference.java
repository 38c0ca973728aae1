/*
 * A phantom reference to a Closeable that sits as a node in a doubly linked list owned by a
 * registry, and carries a cleanup action. cleanup() unlinks the node while holding both the
 * registry's monitor and its lock object, then runs the action after releasing them.
 */
package unnamed;

import java.io.Closeable;
import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;

public final class CleanupReference extends PhantomReference implements Cleanable {
    public final Runnable cleanupAction;
    public final CleanupRegistry owner;
    public CleanupReference next;
    public CleanupReference prev;

    public CleanupReference(CleanupRegistry owner, Closeable closeable, ReferenceQueue referenceQueue, Runnable cleanupAction) {
        super(closeable, referenceQueue);
        this.owner = owner;
        this.cleanupAction = cleanupAction;
    }

    // Unlinks this reference from the owner's list and runs the action only if it was still linked.
    public final void cleanup() {
        boolean shouldRun;
        CleanupRegistry registry = this.owner;
        synchronized (registry) {
            synchronized (registry.lock) {
                CleanupReference head = registry.head;
                if (this == head) {
                    registry.head = this.next;
                    shouldRun = true;
                } else {
                    shouldRun = false;
                }
                CleanupReference previous = this.prev;
                if (previous != null) {
                    previous.next = this.next;
                }
                CleanupReference following = this.next;
                if (following != null) {
                    following.prev = previous;
                }
                // A node with a neighbour counts as still registered. A lone node that is not the
                // head counts as already removed, so a second cleanup call finds no links and does
                // not run the action again.
                if (this.prev != null || following != null) {
                    shouldRun = true;
                }
                this.next = null;
                this.prev = null;
            }
        }
        // The action runs after both locks are released, so it never executes while holding the
        // registry.
        if (shouldRun) {
            this.cleanupAction.run();
        }
    }
}
