// Stand-in for kotlinx.coroutines' DispatchedCoroutine (compile-only).
package unnamed;

public class DispatchedCoroutine extends ScopedCoroutine {
    public static final long DECISION_OFFSET = UnsafeAccess.offsetOf(DispatchedCoroutine.class, "decision");
    public volatile int decision;
    public volatile Object result;

    public DispatchedCoroutine(Continuation uCont, ExecutionContext context) {
        super(uCont, context);
    }

    @Override
    public void resumeWith(Object result) {
        this.result = result;
    }

    public Object state() {
        return result;
    }
}
