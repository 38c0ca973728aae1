// Stand-in for the fold operations of kotlinx.coroutines' context helpers (compile-only).
package unnamed;

public final class ContextFunction {
    public final byte kind;

    public ContextFunction(byte kind) {
        this.kind = kind;
    }
}
