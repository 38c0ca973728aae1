/*
 * Continuation frame for SuspendingBlock: resuming stores the resumed value, sets the top bit of
 * suspendFlags, and calls owner.execute again with a null first argument and this frame.
 */
package unnamed;

public final class CoroutineImpl
extends ContinuationBase {
    public Object resultValue;
    public int suspendFlags;
    public SuspendResult result;
    public final SuspendingBlock owner;

    public CoroutineImpl(SuspendingBlock block, Continuation continuation) {
        super(continuation);
        this.owner = block;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.resultValue = object;
        this.suspendFlags |= 0x80000000;
        return this.owner.execute(null, this);
    }
}
