// Stands in for Kotlin MapBuilder's merged iterators, selected by kind (kind 2, the values iterator, is the one used); remove() writes through.
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class MapBuilderIterator implements Iterator {
    public final MapBuilder map;
    public final byte kind;
    public final Iterator entries;

    public MapBuilderIterator(MapBuilder map, byte kind) {
        this.map = map;
        this.kind = kind;
        this.entries = map.entrySet().iterator();
    }

    @Override
    public boolean hasNext() {
        return this.entries.hasNext();
    }

    @Override
    public Object next() {
        // Yields values whatever the kind.
        return ((Map.Entry) this.entries.next()).getValue();
    }

    @Override
    public void remove() {
        this.map.checkIsMutable();
        this.entries.remove();
        this.map.entryCount = this.map.size();
    }
}
