/*
 * Continuation frame for SuspendsKt.suspends: on resume it stores the result, sets labelBits' sign
 * bit, and re-enters suspends with itself.
 */
package unnamed;

public final class ResumeContinuation extends ContinuationBase {
    public ResumeContinuation(Continuation continuation) {
        super(continuation);
    }

    public Object result;
    public int labelBits;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.labelBits |= Integer.MIN_VALUE;
        return SuspendsKt.suspends(null, null, this);
    }
}
