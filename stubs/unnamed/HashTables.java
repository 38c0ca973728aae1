// Stands in for androidx.collection's ScatterMap helpers: the shared empty group and capacity rounding.
package unnamed;

public final class HashTables {
    public static final long[] EMPTY_GROUP = {0x80808080808080FFL, -1L};

    public static int capacityFor(int capacity) {
        return capacity == 7 ? 8 : capacity + (capacity - 1) / 7;
    }

    public static int normalizeCapacity(int n) {
        return n > 0 ? -1 >>> Integer.numberOfLeadingZeros(n) : 0;
    }
}
