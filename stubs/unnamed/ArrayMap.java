// Stands in for androidx.collection's ArrayMap: keys and values in parallel arrays, with a public size.
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

public class ArrayMap {
    public final ArrayList keys = new ArrayList();
    public final ArrayList values = new ArrayList();
    /**
     * There is no put here, so whoever fills keys and values must keep size equal.
     */
    public int size;

    public void clear() {
        this.keys.clear();
        this.values.clear();
        this.size = 0;
    }

    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    public boolean containsAll(Collection collection) {
        for (Object key : collection) {
            if (!containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    public Object keyAt(int index) {
        return this.keys.get(index);
    }

    public boolean isEmpty() {
        return this.size == 0;
    }

    public int indexOfKey(Object key) {
        return this.keys.indexOf(key);
    }

    public Object removeAt(int index) {
        this.keys.remove(index);
        this.size--;
        return this.values.remove(index);
    }

    public boolean removeAll(Collection collection) {
        int oldSize = this.size;
        for (Object key : collection) {
            int index = indexOfKey(key);
            if (index >= 0) {
                removeAt(index);
            }
        }
        return oldSize != this.size;
    }
}
