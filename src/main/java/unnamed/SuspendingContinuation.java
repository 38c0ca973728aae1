/*
 * Resumes a suspended SuspendHandler.perform call: invokeSuspend stores the incoming value in
 * input, sets the sign bit of label, and re-enters perform with null, 0, 0 and this continuation.
 * A COROUTINE_SUSPENDED result is returned as is; any other value is wrapped in a ResultHolder.
 */
package unnamed;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class SuspendingContinuation extends ContinuationBase {
  public Object input;
  public int label;
  public final SuspendHandler owner;

  public SuspendingContinuation(SuspendHandler owner, ContinuationBase uncompletedContinuation) {
    super(uncompletedContinuation);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
      this.input = obj;
      this.label |= Integer.MIN_VALUE;
      SuspendHandler handler = this.owner;
      Object suspendCoroutineUninterceptedOrReturn = handler.perform(null, 0, 0, this);
      return suspendCoroutineUninterceptedOrReturn == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? suspendCoroutineUninterceptedOrReturn : new ResultHolder(suspendCoroutineUninterceptedOrReturn);
  }
}
