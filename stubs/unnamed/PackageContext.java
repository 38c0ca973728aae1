// Stand-in for Play Services' PackageManagerWrapper: its context.
package unnamed;

import android.content.Context;

public final class PackageContext {
    public final Context context;

    public PackageContext(Context context) {
        this.context = context;
    }
}
