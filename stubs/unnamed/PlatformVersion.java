// Stand-in for Play services' PlatformVersion check (compile-only).
package unnamed;

import android.os.Build;

public final class PlatformVersion {
    public static boolean C() {
        return Build.VERSION.SDK_INT >= 26;
    }
}
