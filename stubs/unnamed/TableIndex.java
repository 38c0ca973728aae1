// Stand-in for Room's TableInfo.Index: name, uniqueness, columns and their orders.
package unnamed;

import java.util.List;

public final class TableIndex {
    public final String name;
    public final boolean unique;
    public final List<String> columns;
    public final List<String> orders;

    public TableIndex(String name, boolean unique, List<String> columns, List<String> orders) {
        this.name = name;
        this.unique = unique;
        this.columns = columns;
        this.orders = orders;
    }
}
