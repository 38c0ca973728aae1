// Stand-in for the coroutine context-key marker (kotlinx CoroutineContext.Key).
package unnamed;

public interface CoroutineContextKey extends ContextKey {
}
