// Stand-in for datatransport's TransportRuntime (compile-only).
package unnamed;

import java.util.concurrent.Executor;

public class TransportRuntime {
    public static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger("TransportRuntime");
    public final Backends backends = new Backends();
    public final Scheduler scheduler = new Scheduler();

    /** datatransport's BackendRegistry: no backends are registered here. */
    public static class Backends {
        public TransportBackend getBackend(String name) {
            return null;
        }
    }

    /** datatransport's Scheduler: runs the job on the calling thread. */
    public static class Scheduler {
        public void schedule(Runnable job) {
            job.run();
        }
    }

    /**
     * Ignores every argument; no executor or clock is kept.
     */
    public TransportRuntime(Executor executor, ClientConfig config, SchedulerProvider scheduler, TransportClock eventClock, TransportClock uptimeClock) {
    }
}
