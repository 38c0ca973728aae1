// Stand-in for Kotlin's StringsKt prefix tests (startsWith with an ignoreCase flag), handed on to kotlin-stdlib.
package unnamed;

import kotlin.text.StringsKt;

public final class StringPrefixes {
    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }

    public static boolean startsWithAt(String text, String prefix, int startIndex, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, startIndex, ignoreCase);
    }

    public static boolean startsWithIgnoreCase(String text, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(text, prefix, ignoreCase);
    }
}
