// Stand-in for AndroidX SQLite's SupportSQLiteOpenHelper.Factory (compile-only).
package unnamed;

public interface OpenHelperFactory {
    SupportSQLiteOpenHelper a(OpenHelperConfiguration configuration);
}
