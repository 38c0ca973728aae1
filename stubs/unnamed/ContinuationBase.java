// Stands in for Kotlin's ContinuationImpl: a suspend function's state machine, resumed through invokeSuspend.
package unnamed;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public abstract class ContinuationBase implements Continuation {
    public final Continuation completion;

    public ContinuationBase(Continuation completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object result);

    @Override
    public ExecutionContext getContext() {
        return this.completion.getContext();
    }

    /** Creates the state machine of a suspend lambda for a new call; only suspend lambdas override it. */
    public ContinuationBase create(Object value, Continuation completion) {
        throw new UnsupportedOperationException("create(Any?;Continuation) has not been overridden");
    }

    /**
     * Runs the state machine with the result; when it finishes, resumes the caller's continuation
     * with its outcome, unwinding the chain of state machines without recursion.
     */
    @Override
    public final void resumeWith(Object result) {
        ContinuationBase current = this;
        Object param = result;
        while (true) {
            Continuation completion = current.completion;
            Object outcome;
            try {
                outcome = current.invokeSuspend(param);
                if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return;
                }
            } catch (Throwable exception) {
                outcome = new FailureBox(exception);
            }
            // No intercepted continuation is released, unlike Kotlin's BaseContinuationImpl, which
            // releases it after each finished frame.
            if (completion instanceof ContinuationBase) {
                current = (ContinuationBase) completion;
                param = outcome;
            } else {
                completion.resumeWith(outcome);
                return;
            }
        }
    }
}
