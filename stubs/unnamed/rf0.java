// Stand-in for DataStore's MutablePreferences.
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public class rf0 {
    public final Map<Object, Object> map;
    public final boolean frozen;

    public rf0(boolean frozen) {
        this(new LinkedHashMap<>(), frozen);
    }

    public rf0(Map<Object, Object> map, boolean frozen) {
        this.map = map;
        this.frozen = frozen;
    }

    public Map<Object, Object> a() {
        return map;
    }

    public void b() {
    }

    public void d(kl0 key, Object value) {
        map.put(key, value);
    }
}
