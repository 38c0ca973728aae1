// Stand-in for OkHttp's internal Util: quiet closing and delimiter/whitespace scanning.
package unnamed;

import java.io.Closeable;

public final class HttpUtil {
    private HttpUtil() {
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
        }
    }

    /** Index of the first delimiter in [start, end), or end. */
    public static int delimiterOffset(String s, char delimiter, int start, int end) {
        for (int i = start; i < end; i++) {
            if (s.charAt(i) == delimiter) {
                return i;
            }
        }
        return end;
    }

    /** As delimiterOffset; mask bit 4 means end is the string's length. */
    public static int delimiterOffsetToEnd(String s, char delimiter, int start, int end, int mask) {
        return delimiterOffset(s, delimiter, start, (mask & 4) != 0 ? s.length() : end);
    }

    public static int firstNonWhitespace(int start, String s, int end) {
        for (int i = start; i < end; i++) {
            char c = s.charAt(i);
            if (c != '\t' && c != '\n' && c != '\f' && c != '\r' && c != ' ') {
                return i;
            }
        }
        return end;
    }

    public static int lastNonWhitespaceEnd(int start, String s, int end) {
        for (int i = end - 1; i >= start; i--) {
            char c = s.charAt(i);
            if (c != '\t' && c != '\n' && c != '\f' && c != '\r' && c != ' ') {
                return i + 1;
            }
        }
        return start;
    }
}
