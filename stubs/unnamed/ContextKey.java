// Stand-in for kotlinx.coroutines' CoroutineContext.Key (a marker).
package unnamed;

public interface ContextKey {
}
