// Stand-in for a library executor wrapper around a single-thread ExecutorService.
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class SingleThreadExecutor implements Executor {
    public final ExecutorService delegate;
    public final byte kind;

    public SingleThreadExecutor(ExecutorService delegate, byte kind) {
        this.delegate = delegate;
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        delegate.execute(command);
    }
}
