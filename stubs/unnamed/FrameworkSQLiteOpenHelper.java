// Stand-in for AndroidX SQLite's FrameworkSQLiteOpenHelper (compile-only).
package unnamed;

import android.content.Context;

public class FrameworkSQLiteOpenHelper implements SupportSQLiteOpenHelper {
    public FrameworkSQLiteOpenHelper(Context context, String name, Object callback, boolean useNoBackupDirectory, boolean allowDataLossOnRecovery) {
    }
}
