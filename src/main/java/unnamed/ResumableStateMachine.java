/*
 * Continuation frame for SuspendingHandler: on resume it records the value and sets the top bit of
 * suspendFlags. It then re-enters owner.handle with a null first argument and this frame, and
 * returns that call's result.
 */
package unnamed;

public final class ResumableStateMachine
extends ContinuationBase {
    public Object resultValue;
    public int suspendFlags;
    public SuspendingHandler stateOwner;
    public Object pendingResult;
    public final SuspendingHandler owner;

    public ResumableStateMachine(SuspendingHandler handler, Continuation continuation) {
        super(continuation);
        this.owner = handler;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.resultValue = object;
        this.suspendFlags |= 0x80000000;
        return this.owner.handle(null, this);
    }
}
