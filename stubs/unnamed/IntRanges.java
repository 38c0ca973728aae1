// Stand-in for Kotlin's RangesKt.until (an IntRange with its last value).
package unnamed;

public final class IntRanges {
    public final int first;
    public final int last;

    private IntRanges(int first, int last) {
        this.first = first;
        this.last = last;
    }

    public static IntRanges until(int start, int end) {
        // Kotlin returns an empty range when end is Int.MIN_VALUE; here end - 1 wraps.
        return new IntRanges(start, end - 1);
    }
}
