// Stands in for Play Core's service-connected task (posted to the client handler with the new binder); compile-only.
package unnamed;

import android.os.IBinder;

public final class OnConnectedTask implements Runnable {
    public final ServiceConnectionImpl connection;
    public final IBinder binder;

    public OnConnectedTask(ServiceConnectionImpl connection, IBinder binder) {
        this.connection = connection;
        this.binder = binder;
    }

    /**
     * Does nothing here; the real task uses the binder.
     */
    @Override
    public void run() {
    }
}
