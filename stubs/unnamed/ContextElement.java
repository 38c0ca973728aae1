// Stand-in for Kotlin's CoroutineContext.Element: a context entry with its key.
package unnamed;

public interface ContextElement extends ExecutionContext {
    default ContextKey getKey() {
        // Null here; a Kotlin context element always has a key.
        return null;
    }
}
