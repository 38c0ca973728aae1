// Stand-in for Room's SupportSQLiteDatabase.
package unnamed;

import android.database.Cursor;

public interface SqlDatabase {
    Cursor query(SqlQuery query);
}
