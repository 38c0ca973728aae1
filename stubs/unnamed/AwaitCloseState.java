// Stand-in for the state machine of kotlinx.coroutines' awaitClose (its label, result and saved block).
package unnamed;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public class AwaitCloseState extends ContinuationBase {
    public int label;
    public Object result;
    public ExecutionContext callerContext;
    public Object savedBlock;

    public AwaitCloseState(ContinuationBase completion) {
        super(completion);
        this.callerContext = completion.getContext();
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Kotlin's continuation re-enters the suspend function here; this stub only reports
        // suspension.
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
