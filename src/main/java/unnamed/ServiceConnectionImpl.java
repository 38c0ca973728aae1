/*
 * Receives the binding callbacks for the owner. Each callback logs the component name and then
 * posts a task to the owner's handler instead of doing the work itself, so connect and disconnect
 * handling run on that handler's thread in the order they were posted.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class ServiceConnectionImpl implements ServiceConnection {
    public final ConnectionManager owner;

    public ServiceConnectionImpl(ConnectionManager serviceClient) {
        this.owner = serviceClient;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        ConnectionManager serviceClient = this.owner;
        serviceClient.logger.log(new Object[]{componentName}, "ServiceConnectionImpl.onServiceConnected(%s)");
        // The binder is passed to the task, which uses it later when the handler runs it.
        OnConnectedTask onConnectedTask = new OnConnectedTask(this, iBinder);
        serviceClient.handler().post(onConnectedTask);
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        ConnectionManager serviceClient = this.owner;
        serviceClient.logger.log(new Object[]{componentName}, "ServiceConnectionImpl.onServiceDisconnected(%s)");
        ConnectionTask connectionTask = new ConnectionTask(this, (byte) 1);
        serviceClient.handler().post(connectionTask);
    }
}
