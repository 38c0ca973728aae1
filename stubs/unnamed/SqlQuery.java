// Stand-in for Room's query objects (SimpleSQLiteQuery / RoomSQLiteQuery): SQL text with bound string arguments.
package unnamed;

public class SqlQuery {
    public final String sql;
    public final String[] arguments;

    public SqlQuery(String sql, byte kind) {
        this(sql, 0);
    }

    private SqlQuery(String sql, int argumentCount) {
        this.sql = sql;
        this.arguments = new String[argumentCount];
    }

    /** RoomSQLiteQuery.acquire(sql, argumentCount), with its arguments in this order. */
    public static SqlQuery acquire(int argumentCount, String sql) {
        return new SqlQuery(sql, argumentCount);
    }

    /** Binds a 1-based argument. */
    public void bindString(int index, String value) {
        arguments[index - 1] = value;
    }

    /**
     * Returns nothing to a pool, unlike RoomSQLiteQuery.release.
     */
    public void release() {
    }
}
