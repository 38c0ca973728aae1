package unnamed;

import android.os.SystemClock;

import prism4.ai.by.lawestro.AgentBrowserService;

/** Agent ownership reported by the control server keeps the service alive until its ttl ends. */
public final class ServiceCallback {
    public final AgentBrowserService service;
    public final byte kind;

    public ServiceCallback(AgentBrowserService service, byte kind) {
        this.service = service;
        this.kind = kind;
    }

    public void setOwnership(boolean owned, long ttlMs) {
        // Elapsed realtime ignores wall-clock changes, and 0 clears ownership. A destroyed service
        // schedules no further idle checks.
        service.lifecycleState.agentActiveUntil = owned ? SystemClock.elapsedRealtime() + ttlMs : 0L;
        if (!service.destroyed) {
            service.scheduleIdleCheck();
        }
    }
}
