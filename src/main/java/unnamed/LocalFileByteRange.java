/*
 * Immutable start and end offset pair compared by value, with equals, hashCode and toString all
 * built from both fields.
 */
package unnamed;

public final class LocalFileByteRange {
    public final long start;
    public final long end;

    public LocalFileByteRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LocalFileByteRange)) return false;
        LocalFileByteRange otherContent = (LocalFileByteRange)other;

        if (start != otherContent.start) return false;
        if (end != otherContent.end) return false;
        return true;
    }

    @Override
    public final String toString() {
        return "LocalFileByteRange(start=" + start + ", end=" + end + ')';
    }

    @Override
    public final int hashCode() {
        int result = Long.hashCode(start);
        // Combines as 31 × hash(start) + hash(end), so ranges that are equal under equals always
        // hash equally.
        result = result * 31 + Long.hashCode(end);
        return result;
    }
}
