// Stand-in for a Play services Task with continuations (compile-only).
package unnamed;

import java.util.concurrent.Executor;

public abstract class PendingTask extends TaskResult {
    public abstract PendingTask onSuccessTask(Executor executor, Object continuation);

    public abstract PendingTask continueWith(Object executor, Object continuation);
}
