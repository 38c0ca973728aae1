/*
 * Incomplete job state with no node list, so getNode always returns null; only the active flag,
 * fixed at construction, varies, and toString shows it as Active or New.
 */
package unnamed;

public final class EmptyNode
implements IncompleteState {
    public final boolean active;

    public EmptyNode(boolean bl) {
        this.active = bl;
    }

    @Override
    public final JobNodeList getNode() {
        return null;
    }

    @Override
    public final boolean isActive() {
        return this.active;
    }

    @Override
    public final String toString() {
        return "Empty{" + (this.active ? "Active" : "New") + '}';
    }
}
