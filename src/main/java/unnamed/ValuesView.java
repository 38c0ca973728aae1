/*
 * Live view of a MapBuilder's values as a mutable Kotlin collection. Reads and removals go
 * straight to the backing map, while adding always throws UnsupportedOperationException.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

import kotlin.jvm.internal.markers.KMutableCollection;

public final class ValuesView extends AbstractCollection implements Collection, KMutableCollection {
    public final MapBuilder map;

    public ValuesView(MapBuilder bundleMap) {
        this.map = bundleMap;
    }

    @Override
    public final boolean add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
        // getClass() makes a null argument throw NullPointerException before the
        // unsupported-operation error.
        collection.getClass();
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        // Clearing the view empties the whole map, keys included.
        this.map.clear();
    }

    @Override
    public final boolean contains(Object obj) {
        return this.map.containsValue(obj);
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return new MapBuilderIterator(this.map, (byte) 2);
    }

    @Override
    public final boolean remove(Object obj) {
        // Fails first if the map is read-only. Otherwise it removes the single entry at the index
        // indexOfValue returns and reports false when the value is absent.
        MapBuilder bundleMap = this.map;
        bundleMap.checkIsMutable();
        int index = bundleMap.indexOfValue(obj);
        if (index < 0) {
            return false;
        }
        bundleMap.removeAt(index);
        return true;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        collection.getClass();
        // Mutability is checked up front, so a read-only map rejects the call even when nothing
        // would be removed.
        this.map.checkIsMutable();
        return super.removeAll(collection);
    }

    @Override
    public final boolean retainAll(Collection collection) {
        collection.getClass();
        this.map.checkIsMutable();
        return super.retainAll(collection);
    }

    @Override
    public final int size() {
        return this.map.entryCount;
    }
}
