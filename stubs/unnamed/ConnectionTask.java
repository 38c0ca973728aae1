// Stands in for Play Core's merged connection tasks (kind 1: the service-disconnected task); compile-only.
package unnamed;

public final class ConnectionTask implements Runnable {
    public final ServiceConnectionImpl connection;
    public final byte kind;

    public ConnectionTask(ServiceConnectionImpl connection, byte kind) {
        this.connection = connection;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
