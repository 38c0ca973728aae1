// Stand-in for Play services' IMessengerCompat proxy (compile-only).
package unnamed;

import android.os.IBinder;

public class ka1 {
    public final IBinder binder;

    public ka1(IBinder binder) {
        this.binder = binder;
    }
}
