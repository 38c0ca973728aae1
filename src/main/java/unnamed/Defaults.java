/*
 * Sets DEFAULT_FLAGS to zero; on API level 30 and above, the static initializer also queries
 * several SDK extension versions and does not keep the results.
 */
package unnamed;

import android.os.Build;
import android.os.ext.SdkExtensions;

public abstract class Defaults {
    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
        int i = Build.VERSION.SDK_INT;
        if (i >= 30) {
            SdkExtensions.getExtensionVersion(30);
        }
        if (i >= 30) {
            SdkExtensions.getExtensionVersion(31);
        }
        if (i >= 30) {
            SdkExtensions.getExtensionVersion(33);
        }
        if (i >= 30) {
            SdkExtensions.getExtensionVersion(1000000);
        }
    }
}
