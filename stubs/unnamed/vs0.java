// Stand-in for Firebase Messaging's ServiceStarter (compile-only).
package unnamed;

import android.content.Context;

public class vs0 {
    private static final vs0 INSTANCE = new vs0();

    public static vs0 f() {
        return INSTANCE;
    }

    /** hasWakeLockPermission. */
    public boolean h(Context context) {
        return context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == 0;
    }
}
