// Stand-in for kotlinx.coroutines' UndispatchedCoroutine (compile-only).
package unnamed;

public class UndispatchedScope extends ScopedCoroutine {
    public final ExecutionContext scopeContext;

    public UndispatchedScope(ExecutionContext context, Continuation uCont) {
        super(uCont, context);
        this.scopeContext = context;
    }

    /** True when the thread context saved for this coroutine may be restored now. */
    public boolean clearThreadContext() {
        return true;
    }
}
