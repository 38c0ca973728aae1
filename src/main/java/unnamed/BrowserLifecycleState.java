package unnamed;

/**
 * What keeps the browser service alive: an attached and visible host, an agent start inside its
 * grace window, or agent ownership until a deadline (elapsedRealtime ms).
 */
public final class BrowserLifecycleState {
    public boolean hostAttached;
    public boolean hostVisible;
    public boolean agentStarted;
    /**
     * Deadlines use elapsedRealtime, so wall-clock changes do not move them.
     */
    public long agentActiveUntil;
    public long startGraceUntil;

    public BrowserLifecycleState() {
    }
}
