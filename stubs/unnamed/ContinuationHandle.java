// Stands in for kotlinx.coroutines' CancellableContinuationImpl as the mutex waiter wraps it.
package unnamed;

public abstract class ContinuationHandle {
    public ExecutionContext context;

    public abstract void onEvent(QueueSegment segment, int index);

    public abstract void resume(Object value);

    public abstract SlotState suspendRun(Object value, CancelHandler onCancellation);

    public abstract void resumeWith(Object result);
}
