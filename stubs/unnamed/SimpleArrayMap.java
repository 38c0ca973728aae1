// Stand-in for AndroidX SimpleArrayMap (compile-only).
package unnamed;

import java.util.HashMap;

public class SimpleArrayMap {
    private final HashMap map = new HashMap();

    public Object get(Object key) {
        return map.get(key);
    }

    public Object put(Object key, Object value) {
        return map.put(key, value);
    }
}
