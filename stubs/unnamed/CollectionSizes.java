// Stand-in for Kotlin's collectionSizeOrDefault(10).
package unnamed;

import java.util.Collection;

public final class CollectionSizes {
    public static int sizeOf(Iterable iterable) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }
}
