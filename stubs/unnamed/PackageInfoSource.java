// Stand-in for Play Services' Wrappers.packageManager(context).
package unnamed;

import android.content.Context;

public final class PackageInfoSource {
    private PackageInfoSource() {
    }

    public static PackageContext forContext(Context context) {
        return new PackageContext(context);
    }
}
