// Stand-in for Firebase Messaging's ServiceStarter (compile-only).
package unnamed;

import android.content.Context;

public class ServiceStarter {
    private static final ServiceStarter INSTANCE = new ServiceStarter();

    public static ServiceStarter f() {
        return INSTANCE;
    }

    /** hasWakeLockPermission. */
    public boolean h(Context context) {
        return context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == 0;
    }
}
