package unnamed;

/**
 * Parses a single-range HTTP Range header against a known size. No header gives the whole file;
 * null means the range cannot be satisfied (416).
 */
public final class RangeParser {
    private RangeParser() {
    }

    public static LocalFileByteRange parse(long size, String header) {
        if (header == null) {
            return new LocalFileByteRange(0L, size - 1L);
        }
        String value = header.trim();
        if (!value.regionMatches(true, 0, "bytes=", 0, 6)) {
            return null;
        }
        String spec = value.substring(6).trim();
        int dash = spec.indexOf('-');
        // A missing dash or a list of ranges (a comma) is treated as unsatisfiable rather than
        // served whole.
        if (dash < 0 || spec.indexOf(',') >= 0) {
            return null;
        }
        String first = spec.substring(0, dash).trim();
        String last = spec.substring(dash + 1).trim();
        long start;
        long end;
        try {
            if (first.isEmpty()) {
                // bytes=-n asks for the last n bytes.
                long suffix = parseDigits(last);
                if (suffix <= 0L) {
                    return null;
                }
                // A suffix longer than the file is clamped: size 100 and bytes=-500 give 0..99.
                start = Math.max(0L, size - suffix);
                end = size - 1L;
            } else {
                start = parseDigits(first);
                // An end past the file is clamped: size 100 and bytes=90-200 give 90..99, the same
                // as bytes=90-.
                end = last.isEmpty() ? size - 1L : Math.min(parseDigits(last), size - 1L);
            }
        } catch (NumberFormatException malformed) {
            return null;
        }
        // A start at or past the size, or after the end, is 416. This also covers any range on an
        // empty file.
        if (start >= size || start > end) {
            return null;
        }
        return new LocalFileByteRange(start, end);
    }

    /**
     * Rejects the sign that Long.parseLong would accept. Too many digits still overflow into
     * NumberFormatException, which parse turns into null.
     */
    private static long parseDigits(String text) {
        if (text.isEmpty()) {
            throw new NumberFormatException();
        }
        for (int index = 0; index < text.length(); index++) {
            char c = text.charAt(index);
            if (c < '0' || c > '9') {
                throw new NumberFormatException(text);
            }
        }
        return Long.parseLong(text);
    }
}
