// Stand-in for Kotlin's Iterable helpers (minOrNull, joinTo); joinTo is handed on to kotlin-stdlib.
package unnamed;

import kotlin.collections.CollectionsKt;

public final class IterableOps {
    /** The smallest element, or null when there is none. */
    public static Comparable minOrNull(Iterable iterable) {
        Comparable min = null;
        for (Object element : iterable) {
            if (min == null || min.compareTo(element) > 0) {
                min = (Comparable) element;
            }
        }
        return min;
    }

    public static StringBuilder joinTo(Iterable iterable, StringBuilder builder, String separator) {
        return CollectionsKt.joinTo(iterable, builder, separator, "", "", -1, "...", null);
    }
}
