// Stand-in for androidx.core's PermissionChecker helper that names the app-op package.
package unnamed;

import android.content.Context;

public final class PackageNames {
    private PackageNames() {
    }

    public static String opPackageName(Context context) {
        return context.getOpPackageName();
    }
}
