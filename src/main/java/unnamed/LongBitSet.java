/*
 * Provides the shared zero-length array EMPTY_LONGS; the static initializer also takes a capacity
 * from HashTables for zero entries and lays out matching control groups.
 */
package unnamed;

import java.util.Arrays;

public abstract class LongBitSet {

    public static final long[] EMPTY_LONGS;

    // Builds the control groups for an empty table and writes 0xFF into the control byte at index capacity.
    static {
        long[] groups = HashTables.EMPTY_GROUP;
        int initialCapacity = HashTables.capacityFor(0);
        int capacity;
        if (initialCapacity > 0) {
            capacity = Math.max(7, HashTables.normalizeCapacity(initialCapacity));
        } else {
            capacity = 0;
        }
        if (capacity != 0) {
            // Adds 15, rounds down to a multiple of 8 and divides by 8: capacity 7 gives (22 & ~7)
            // >> 3 = 2 words, or 16 bytes.
            int groupCount = (capacity + 15 & ~7) >> 3;
            groups = new long[groupCount];
            Arrays.fill(groups, 0, groupCount, -9187201950435737472L);
        }
        // For capacity 7 this gives word 0 and shift 56, so the top byte of the first word is set;
        // with capacity 0 the write lands in the low byte of the first word of
        // HashTables.EMPTY_GROUP.
        int index = capacity >> 3;
        int shift = (capacity & 7) << 3;
        long group = groups[index];
        long mask = 255L << shift;
        groups[index] = group & ~mask | mask;
        long[] slots = new long[capacity];
        EMPTY_LONGS = new long[0];
    }
}
