// Stand-in for kotlinx.coroutines' DispatchedContinuation: a continuation resumed through its dispatcher.
package unnamed;

public class DispatchingContinuation implements Continuation, Runnable {
    public static final long REUSABLE_OFFSET = UnsafeAccess.offsetOf(DispatchingContinuation.class, "reusableCancellableContinuation");
    public volatile Object reusableCancellableContinuation;
    public final TaskDispatcher dispatcher;
    public final Continuation continuation;
    public Object state;
    public int resumeMode;
    public Object countOrElement;

    public DispatchingContinuation(TaskDispatcher dispatcher, Continuation continuation) {
        this.dispatcher = dispatcher;
        this.continuation = continuation;
    }

    @Override
    public ExecutionContext getContext() {
        return continuation.getContext();
    }

    @Override
    public void resumeWith(Object result) {
        continuation.resumeWith(result);
    }

    @Override
    public void run() {
        continuation.resumeWith(state);
    }

    public void handleFatalException(Throwable exception) {
        throw new IllegalStateException("Fatal exception in coroutines machinery", exception);
    }
}
