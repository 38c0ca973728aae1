package unnamed;

import kotlin.text.StringsKt;

/**
 * String helpers shared by several classes (Kotlin text functions as called from Java). The int
 * "defaults" argument of indexOf/lastIndexOf is Kotlin's default-argument mask: bit 2 set means the
 * start index was not given, bit 4 that ignoreCase was not given.
 */
public final class StringChecks {
    private StringChecks() {
    }

    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static String removePrefix(String text, String prefix) {
        return StringsKt.removePrefix(text, (CharSequence) prefix);
    }

    public static CharSequence trim(String text) {
        return StringsKt.trim((CharSequence) text);
    }

    /**
     * Bit 4 (ignoreCase) is never read, so the search is always case-sensitive.
     */
    public static int indexOf(String text, char c, int start, int defaults) {
        // Bit 2 set means start was left at its default, 0; otherwise the given start is used.
        if ((defaults & 2) != 0) {
            start = 0;
        }
        return text.indexOf(c, start);
    }

    public static int lastIndexOf(String text, char c, int start, int defaults) {
        // The default start is the last index, so the whole text is searched backwards. Empty text
        // gives -1 and the result is -1.
        if ((defaults & 2) != 0) {
            start = text.length() - 1;
        }
        return text.lastIndexOf(c, start);
    }

    public static boolean containsChar(String text, char c) {
        return text.indexOf(c) >= 0;
    }

    public static boolean endsWithChar(String text, char c) {
        // False for the empty string.
        return text.length() > 0 && text.charAt(text.length() - 1) == c;
    }

    /** The text after the last c, or missing when c does not occur. */
    public static String lastSegmentOr(String text, char c, String missing) {
        return StringsKt.substringAfterLast(text, c, missing);
    }

    /** The first n characters. */
    public static String truncate(int n, String text) {
        // Shorter text is returned whole, and a negative n throws.
        return StringsKt.take(text, n);
    }

    public static String replaceChar(String text, char oldChar, char newChar) {
        return text.replace(oldChar, newChar);
    }
}
