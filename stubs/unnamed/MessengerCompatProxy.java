// Stand-in for Play services' IMessengerCompat proxy (compile-only).
package unnamed;

import android.os.IBinder;

public class MessengerCompatProxy {
    public final IBinder binder;

    public MessengerCompatProxy(IBinder binder) {
        this.binder = binder;
    }
}
