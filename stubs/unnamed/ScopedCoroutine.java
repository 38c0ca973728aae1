// Stand-in for kotlinx.coroutines' ScopeCoroutine (compile-only: completion is not modelled).
package unnamed;

public class ScopedCoroutine implements Continuation {
    public final Continuation uCont;
    public final ExecutionContext context;

    public ScopedCoroutine(Continuation uCont, ExecutionContext context) {
        this.uCont = uCont;
        this.context = context;
    }

    @Override
    public ExecutionContext getContext() {
        return context;
    }

    @Override
    public void resumeWith(Object result) {
        uCont.resumeWith(result);
    }

    /** The completion state for a finished block; here the block's result itself. */
    public Object makeCompletingOnce(Object proposedUpdate) {
        return proposedUpdate;
    }
}
