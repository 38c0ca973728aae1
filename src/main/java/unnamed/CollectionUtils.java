package unnamed;

import java.util.Arrays;

/** Shared collection helpers (Kotlin collection functions as called from Java). */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static <T> Iterable<T> asIterable(T[] values) {
        // A fixed-size list backed by the array, not a copy, so changes to the array show through.
        return Arrays.asList(values);
    }
}
