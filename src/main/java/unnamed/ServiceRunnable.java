package unnamed;

import prism4.ai.by.lawestro.AgentBrowserService;

/**
 * Deferred service work. Kind 0 re-runs the idle check; kind 1 runs when the browser got no control
 * ticket and shuts the service down.
 */
public final class ServiceRunnable implements Runnable {
    public final AgentBrowserService service;
    public final byte kind;

    public ServiceRunnable(AgentBrowserService service, byte kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only 0 re-checks idleness. Every other kind, not just 1, shuts the service down.
        if (kind == 0) {
            service.scheduleIdleCheck();
        } else {
            service.shutdown();
        }
    }
}
