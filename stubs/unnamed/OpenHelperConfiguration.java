// Stand-in for AndroidX SQLite's SupportSQLiteOpenHelper.Configuration (compile-only).
package unnamed;

import android.content.Context;

public class OpenHelperConfiguration {
    public Context a;
    public String b;
    public Object c;
    public boolean d;
    public boolean e;
}
