// Stand-in for WorkManager's WorkerWrapper future holder (compile-only).
package unnamed;

import java.util.concurrent.Future;

public class JobResult {
    public Future future;
}
