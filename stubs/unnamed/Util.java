// Stands in for the firebase-encoders / AutoValue helper statics that TimeRangeEncoder and TokenResult call.
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Util {
    public static HashMap mapOf(Class key, Object value) {
        HashMap map = new HashMap();
        map.put(key, value);
        return map;
    }

    public static Map unmodifiableCopy(HashMap map) {
        return Collections.unmodifiableMap(new HashMap(map));
    }

    public static boolean sameValue(int first, int second) {
        return first == second;
    }

    public static int hashOf(int code) {
        return code;
    }
}
