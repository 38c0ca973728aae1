// Stand-in for WorkManager's WorkDatabase (a Room database): b() asserts no suspending transaction, m() runs a query (compile-only).
package androidx.work.impl;

import android.database.Cursor;

import unnamed.SqlQuery;

public abstract class WorkDatabase {
    public void b() {
    }

    public Cursor m(SqlQuery query) {
        throw new UnsupportedOperationException("WorkManager's database is not part of this app.");
    }
}
