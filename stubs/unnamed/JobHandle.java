// Stand-in for a merged library name: kotlinx.coroutines' Job (active, cancellation) and WorkManager's WorkerWrapper (its work spec).
package unnamed;

import java.util.concurrent.CancellationException;

public class JobHandle {
    public Object info;
    public volatile boolean active = true;

    public boolean isActive() {
        return active;
    }

    public CancellationException getCancellationException() {
        return new CancellationException("Job was cancelled");
    }
}
