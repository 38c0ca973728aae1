// Stand-in for a sorted int-keyed array map (AndroidX SparseArrayCompat-style keys and entries; compile-only).
package unnamed;

public class SortedKeys {
    public int[] keys;
    public Object[] entries;
}
