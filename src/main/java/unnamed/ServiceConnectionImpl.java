package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class ServiceConnectionImpl implements ServiceConnection {
    public final ServiceClient owner;

    public ServiceConnectionImpl(ServiceClient serviceClient) {
        this.owner = serviceClient;
    }

    /**
     * Both callbacks only log and post a task to the client's handler, so the real work runs there
     * in posting order and not inside the callback.
     */
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        ServiceClient serviceClient = this.owner;
        serviceClient.logger.debug(new Object[]{componentName}, "ServiceConnectionImpl.onServiceConnected(%s)");
        OnConnectedTask onConnectedTask = new OnConnectedTask(this, iBinder);
        serviceClient.handler().post(onConnectedTask);
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        ServiceClient serviceClient = this.owner;
        serviceClient.logger.debug(new Object[]{componentName}, "ServiceConnectionImpl.onServiceDisconnected(%s)");
        ConnectionTask connectionTask = new ConnectionTask(this, (byte) 1);
        serviceClient.handler().post(connectionTask);
    }
}
