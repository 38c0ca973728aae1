// Stands in for kotlinx.coroutines' CancellableContinuationImpl: a continuation a waiter resumes once, or cancels.
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public class CancellableCont implements Continuation {
    public final int resumeMode;
    public final Continuation delegate;
    /** The result once resumed; null while pending. */
    public Object state;
    public boolean resumed;
    /** Set once getResult has told the caller to suspend: a later resume goes to the delegate. */
    public boolean suspended;

    /** Offsets of the state and decision fields, for the reusable-continuation claim in CoroutineUtilsHelper. */
    public static final long STATE_OFFSET = UnsafeAccess.offsetOf(CancellableCont.class, "state");
    public static final long DECISION_OFFSET = UnsafeAccess.offsetOf(CancellableCont.class, "decision");
    public volatile int decision;

    public CancellableCont(int resumeMode, Continuation delegate) {
        this.resumeMode = resumeMode;
        this.delegate = delegate;
    }

    @Override
    public ExecutionContext getContext() {
        return this.delegate.getContext();
    }

    /** Registers the cell the waiter sits in, to be cleaned when it is cancelled. */
    public void onCancel(QueueSegment segment, int index) {
    }

    /** Resumes with a value; onCancellation runs only if the value arrives after a cancel. */
    public void resume(Object value, Object onCancellation) {
        // onCancellation is ignored; kotlinx.coroutines calls it when the value arrives after
        // cancellation.
        resumeWith(value);
    }

    /** Resumes a delay without a dispatch: the dispatcher is the caller's own event loop; the value is Unit. */
    public void resumeUndispatched(Object dispatcher) {
        resumeWith(kotlin.Unit.INSTANCE);
    }

    /** Sets up cancellation of a fresh continuation (no parent job is tracked here). */
    public void initCancellability() {
    }

    /** Drops the link to the parent job (none is tracked here). */
    public void detachChild() {
    }

    public void cancel() {
        resumeWith(new FailureBox(new CancellationException()));
    }

    @Override
    public void resumeWith(Object result) {
        boolean handOn;
        synchronized (this) {
            // A second resume is ignored; kotlinx.coroutines throws IllegalStateException unless
            // the continuation was cancelled.
            if (this.resumed) {
                return;
            }
            this.resumed = true;
            this.state = result;
            handOn = this.suspended;
        }
        if (handOn) {
            this.delegate.resumeWith(result);
        }
    }

    /** The result if already resumed (a failure is thrown), else the suspended marker. */
    public Object getResult() {
        synchronized (this) {
            if (!this.resumed) {
                this.suspended = true;
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            }
        }
        Object state = this.state;
        if (state instanceof FailureBox) {
            throw sneakyThrow(((FailureBox) state).exception);
        }
        return state;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
