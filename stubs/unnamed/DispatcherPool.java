// Stand-in for kotlinx.coroutines' Dispatchers.Default: runs blocks on the common pool.
package unnamed;

import java.util.concurrent.ForkJoinPool;

public final class DispatcherPool implements TaskDispatcher {
    public static final DispatcherPool DEFAULT = new DispatcherPool();

    private DispatcherPool() {
    }

    @Override
    public void dispatch(ExecutionContext context, Runnable block) {
        ForkJoinPool.commonPool().execute(block);
    }
}
