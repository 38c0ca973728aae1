// Stands in for AndroidX SafeIterableMap: MediatorLiveData's sources, iterated as Map.Entry.
package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class ObserverMap {
    public final LinkedHashMap entries = new LinkedHashMap();

    public Iterator iterator() {
        return this.entries.entrySet().iterator();
    }
}
