// Stand-in for kotlinx.coroutines' DispatchedCoroutine (compile-only).
package unnamed;

public class AtomicContinuation extends ScopedCoroutine {
    public static final long DECISION_OFFSET = UnsafeAccess.offsetOf(AtomicContinuation.class, "decision");
    public volatile int decision;
    public volatile Object result;

    public AtomicContinuation(Continuation uCont, ExecutionContext context) {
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
