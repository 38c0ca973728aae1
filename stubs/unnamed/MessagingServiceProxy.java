// Stand-in for Play Services cloud messaging's service proxy: its remote binder.
package unnamed;

import android.os.IBinder;

public class MessagingServiceProxy {
    public IBinder remote;
}
