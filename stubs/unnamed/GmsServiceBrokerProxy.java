// Stands in for GMS's IGmsServiceBroker proxy over a remote binder.
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public class GmsServiceBrokerProxy implements IInterface {
    public final IBinder remote;

    public GmsServiceBrokerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }
}
