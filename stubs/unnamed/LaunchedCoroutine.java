// Stand-in for kotlinx.coroutines' StandaloneCoroutine (compile-only: no code path here launches one).
package unnamed;

public class LaunchedCoroutine {
    public final ExecutionContext parentContext;
    public final boolean active;

    public LaunchedCoroutine(ExecutionContext parentContext, boolean active) {
        this.parentContext = parentContext;
        this.active = active;
    }

    public void start(CoroutineStartOption start, LaunchedCoroutine receiver, Object block) {
        // Always throws, unlike kotlinx.coroutines, which starts the coroutine.
        throw new UnsupportedOperationException("Coroutines are not launched through this stand-in.");
    }
}
