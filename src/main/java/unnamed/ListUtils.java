package unnamed;

import java.util.Collections;
import java.util.List;

/** Shared list helpers (Kotlin collection functions as called from Java). */
public final class ListUtils {
    private ListUtils() {
    }

    /** The smallest element, or null for an empty list. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Object minOrNull(List values) {
        if (values.isEmpty()) {
            return null;
        }
        // Elements must be mutually Comparable. A null element or mixed element types make
        // Collections.min throw.
        return Collections.min((List<Comparable>) values);
    }
}
