// Stands in for kotlinx.coroutines' CancellableContinuation as the mutex's owner-tracking waiter sees it.
package unnamed;

public interface CancellableTarget {
    void resume(Object value);

    SlotState suspendRun(Object value, CancelHandler onCancellation);

    ExecutionContext getContext();

    void resumeWith(Object result);
}
