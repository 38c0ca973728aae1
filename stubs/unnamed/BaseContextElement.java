// Stand-in for Kotlin's AbstractCoroutineContextElement: a context element stored under its key.
package unnamed;

public abstract class BaseContextElement implements ContextElement {
    public final ContextKey key;

    protected BaseContextElement(ContextKey key) {
        this.key = key;
    }

    @Override
    public ContextKey getKey() {
        return key;
    }

    /** The element itself under its own key, else null. */
    @Override
    public Object get(Object key) {
        return this.key == key ? this : null;
    }
}
