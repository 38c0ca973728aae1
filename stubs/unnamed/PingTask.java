// Stand-in for OkHttp's RealWebSocket ping task (kind 1).
package unnamed;

public final class PingTask {
    public PingTask(ControlMessageSource webSocket, long intervalNanos, byte kind) {
    }
}
