package unnamed;

import java.util.Map;

/** Shared helpers. */
public final class MapCasts {
    private MapCasts() {
    }

    /** The map itself, typed for a generic remove; callers use it on the main thread only. */
    public static Map synchronizedMap(Map map) {
        // No wrapper or lock is added; the same map is returned, so correctness depends on
        // main-thread-only use.
        return map;
    }
}
