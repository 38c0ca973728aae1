// Stand-in for Firebase Messaging's WakeLockHolder (compile-only).
package unnamed;

import android.content.Context;

public final class WakeLockHolder {
    public static final Object e = new Object();
    public static final WakeLock f = new WakeLock();

    public static void c(Context context) {
    }

    /** The shared wake lock. */
    public static final class WakeLock {
        public void a() {
        }
    }
}
