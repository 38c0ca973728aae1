// Stand-in for AndroidX SQLite's SupportSQLiteOpenHelper (compile-only).
package unnamed;

public interface SupportSQLiteOpenHelper {
}
