// Stand-in for Kotlin's MapBuilder (buildMap): a map filled, then built.
package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class MapBuilder extends LinkedHashMap<Object, Object> {
    public MapBuilder(int initialCapacity) {
        super(Math.max(initialCapacity, 1));
    }

    public Map<Object, Object> build() {
        this.isReadOnly = true;
        return this;
    }

    /** The number of live entries (MapBuilder's size field), kept in step by the mutators below. */
    public int entryCount;
    /** Set by build(); a values view then refuses changes. */
    public boolean isReadOnly;

    /**
     * Unlike Kotlin's MapBuilder, put and remove still work after build().
     */
    @Override
    public Object put(Object key, Object value) {
        Object old = super.put(key, value);
        this.entryCount = size();
        return old;
    }

    @Override
    public Object remove(Object key) {
        Object old = super.remove(key);
        this.entryCount = size();
        return old;
    }

    @Override
    public void clear() {
        super.clear();
        this.entryCount = 0;
    }

    public void checkIsMutable() {
        if (this.isReadOnly) {
            throw new UnsupportedOperationException();
        }
    }

    /** The insertion-order index of the first entry holding the value, or -1. */
    public int indexOfValue(Object value) {
        int index = 0;
        for (Object candidate : values()) {
            if (Objects.equals(candidate, value)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /** Removes the entry at the insertion-order index. */
    public void removeAt(int index) {
        Iterator<Map.Entry<Object, Object>> entries = entrySet().iterator();
        for (int i = 0; i < index; i++) {
            entries.next();
        }
        entries.next();
        entries.remove();
        this.entryCount = size();
    }
}
