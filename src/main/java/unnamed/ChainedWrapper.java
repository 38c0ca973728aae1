package unnamed;

public final class ChainedWrapper implements ContextKey {
    public final CallStateListener options;
    public final ContextKey target;

    public ChainedWrapper(ContextKey wrapped, CallStateListener options) {
        wrapped.getClass();
        this.options = options;
        // Nested wrappers are flattened, so target always points at the innermost non-wrapper key.
        this.target = wrapped instanceof ChainedWrapper ? ((ChainedWrapper) wrapped).target : wrapped;
    }
}
