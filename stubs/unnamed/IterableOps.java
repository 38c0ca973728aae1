// Stand-in for Kotlin's Iterable minOrNull (CollectionsKt.minOrNull is ambiguous from Java on a raw Iterable: its Double and Float overloads match too).
package unnamed;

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
}
