// Stand-in for kotlinx.coroutines' LazyStandaloneCoroutine (compile-only).
package unnamed;

public class LazyCoroutine extends LaunchedCoroutine {
    public final Object block;

    public LazyCoroutine(ExecutionContext parentContext, Object block) {
        super(parentContext, false);
        this.block = block;
    }
}
