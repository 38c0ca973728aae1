/*
 * Connects an Android ServiceConnection to a BaseGmsClient. On connect it stores a
 * GmsServiceBrokerProxy in client.h while holding client.g, then posts message 7 with this
 * connection's id to the client's Handler e. On disconnect it nulls client.h under the same
 * monitor and posts message 6. A null binder instead posts message 4 or 5.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;

public final class GmsServiceConnection implements ServiceConnection {
    public final com.google.android.gms.common.internal.BaseGmsClient client;
    public final int connectionId;

    public GmsServiceConnection(com.google.android.gms.common.internal.BaseGmsClient client, int connectionId) {
        this.client = client;
        this.connectionId = connectionId;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        int i;
        com.google.android.gms.common.internal.BaseGmsClient client = this.client;
        // A null binder stores no broker. The message is 5 when client.m, read under client.f,
        // equals 3 (client.u is also set to true), and 4 otherwise; arg1 comes from client.w and
        // arg2 is 16.
        if (iBinder == null) {
            synchronized (client.f) {
                i = client.m;
            }
            if (i == 3) {
                client.u = true;
                i = 5;
            } else {
                i = 4;
            }
            Handler handler = client.e;
            handler.sendMessage(handler.obtainMessage(i, client.w.get(), 16));
            return;
        }
        synchronized (client.g) {
            // Reuses a local GmsServiceBrokerProxy when queryLocalInterface returns one; otherwise
            // it wraps the raw binder in a new proxy.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
            GmsServiceBrokerProxy broker;
            if (queryLocalInterface == null || !(queryLocalInterface instanceof GmsServiceBrokerProxy)) {
                broker = new GmsServiceBrokerProxy(iBinder);
            } else {
                broker = (GmsServiceBrokerProxy) queryLocalInterface;
            }
            client.h = broker;
        }
        com.google.android.gms.common.internal.BaseGmsClient connectedClient = this.client;
        int id = this.connectionId;
        ConnectedCallback callback = new ConnectedCallback(connectedClient, 0, null);
        Handler connectedHandler = connectedClient.e;
        // The ConnectedCallback travels as the message object, so it is handled on the handler's
        // thread rather than in this binder callback.
        connectedHandler.sendMessage(connectedHandler.obtainMessage(7, id, -1, callback));
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        com.google.android.gms.common.internal.BaseGmsClient client = this.client;
        synchronized (client.g) {
            // Cleared under the same monitor used when the broker is set, before message 6 is
            // posted with this id and arg2 of 1.
            client.h = null;
        }
        com.google.android.gms.common.internal.BaseGmsClient disconnectedClient = this.client;
        int id = this.connectionId;
        Handler handler = disconnectedClient.e;
        handler.sendMessage(handler.obtainMessage(6, id, 1));
    }
}
