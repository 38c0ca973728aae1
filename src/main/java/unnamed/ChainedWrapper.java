/*
 * Pairs an options function with a ContextKey, storing the wrapped key's own target so wrapping a
 * wrapper reaches the same key.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class ChainedWrapper implements ContextKey {
    public final Function1 options;
    public final ContextKey target;

    public ChainedWrapper(ContextKey wrapped, Function1 options) {
        wrapped.getClass();
        this.options = options;
        this.target = wrapped instanceof ChainedWrapper ? ((ChainedWrapper) wrapped).target : wrapped;
    }
}
