// Stands in for androidx.collection's ArrayMap key iterator (IndexBasedArrayIterator over keys).
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class MapKeySetIterator implements Iterator {
    public final ArrayMap map;
    public final byte kind;
    public int index;
    public boolean canRemove;

    public MapKeySetIterator(ArrayMap map, byte kind) {
        this.map = map;
        this.kind = kind;
    }

    @Override
    public boolean hasNext() {
        return this.index < this.map.size;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        this.canRemove = true;
        return this.map.keyAt(this.index++);
    }

    @Override
    public void remove() {
        if (!this.canRemove) {
            throw new IllegalStateException();
        }
        this.map.removeAt(--this.index);
        this.canRemove = false;
    }
}
