// Stand-in for kotlinx.coroutines flow's CoroutineContext parameter type (compile-only).
package unnamed;

public interface CoroutineCtx {
}
