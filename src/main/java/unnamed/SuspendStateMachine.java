/*
 * Continuation frame for ValueListener.collect: resuming stores the value, sets the top bit of
 * suspendFlags, and re-enters collect with a null first argument and this frame.
 */
package unnamed;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class SuspendStateMachine
extends ContinuationBase {
    public Object resumeValue;
    public int suspendFlags;
    public ValueListener stateOwner;
    public FlowCollector delegate;
    public Job frame;
    public Object pendingResult;
    public ResultHolder resultHolder;
    public final ValueListener owner;

    public SuspendStateMachine(ValueListener valueListener, Continuation continuation) {
        super(continuation);
        this.owner = valueListener;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.resumeValue = object;
        this.suspendFlags |= 0x80000000;
        this.owner.collect(null, this);
        // COROUTINE_SUSPENDED is returned whatever collect returns, so the caller always treats
        // this resume as suspended.
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
