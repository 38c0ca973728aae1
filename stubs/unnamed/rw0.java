// Stand-in for AndroidX SQLite's SupportSQLiteOpenHelper.Factory (compile-only).
package unnamed;

public interface rw0 {
    sw0 a(qw0 configuration);
}
