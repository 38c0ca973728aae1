// Stand-in for AndroidX lifecycle's ViewModelImpl (its keyed closeables) (compile-only).
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public class CloseableStore {
    public final Object lock = new Object();
    public final Map items = new LinkedHashMap();
}
