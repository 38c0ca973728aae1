// Stand-in for kotlinx.coroutines' CoroutineDispatcher: a context element that runs continuations.
package unnamed;

public interface TaskDispatcher extends ExecutionContext {
    default boolean isDispatchNeeded(ExecutionContext context) {
        return true;
    }

    void dispatch(ExecutionContext context, Runnable block);
}
