// Stands in for protobuf's SmallSortedMap.EntrySet: the sorted-list entries, then the overflow entries.
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class EntrySetView extends AbstractSet {
    public final SmallSortedMap map;
    public final byte kind;

    public EntrySetView(SmallSortedMap map, byte kind) {
        this.map = map;
        this.kind = kind;
    }

    @Override
    public Iterator iterator() {
        return new Iterator() {
            int index;
            Iterator overflow;

            @Override
            public boolean hasNext() {
                return index < map.entryList.size() || overflow().hasNext();
            }

            @Override
            public Object next() {
                if (index < map.entryList.size()) {
                    return map.entryList.get(index++);
                }
                if (!overflow().hasNext()) {
                    throw new NoSuchElementException();
                }
                return overflow().next();
            }

            Iterator overflow() {
                if (overflow == null) {
                    overflow = map.getOverflowEntrySet().iterator();
                }
                return overflow;
            }
        };
    }

    @Override
    public int size() {
        return this.map.size();
    }
}
