// Stand-in for AndroidX SQLite's FrameworkSQLiteOpenHelper (compile-only).
package unnamed;

import android.content.Context;

public class u10 implements sw0 {
    public u10(Context context, String name, Object callback, boolean useNoBackupDirectory, boolean allowDataLossOnRecovery) {
    }
}
