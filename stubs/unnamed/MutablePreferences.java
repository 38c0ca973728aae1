// Stand-in for DataStore's MutablePreferences.
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public class MutablePreferences {
    public final Map<Object, Object> map;
    public final boolean frozen;

    public MutablePreferences(boolean frozen) {
        this(new LinkedHashMap<>(), frozen);
    }

    public MutablePreferences(Map<Object, Object> map, boolean frozen) {
        this.map = map;
        this.frozen = frozen;
    }

    public Map<Object, Object> a() {
        return map;
    }

    public void b() {
    }

    public void d(PreferencesKey key, Object value) {
        // Ignores frozen; DataStore would throw.
        map.put(key, value);
    }
}
