// Stand-in for the coroutine context-key marker (kotlinx CoroutineContext.Key) under its obfuscated name.
package unnamed;

public interface sk extends ContextKey {
}
