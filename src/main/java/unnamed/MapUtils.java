package unnamed;

import java.util.Map;
import java.util.NoSuchElementException;

/** Shared map helpers (Kotlin's getValue as called from Java). */
public final class MapUtils {
    private MapUtils() {
    }

    /** The value for key; a missing key throws NoSuchElementException. */
    public static Object getValue(Map map, Object key) {
        Object value = map.get(key);
        // containsKey separates a key mapped to null, which returns null, from a missing key.
        if (value == null && !map.containsKey(key)) {
            throw new NoSuchElementException("Key " + key + " is missing in the map.");
        }
        return value;
    }
}
