/*
 * Sorted map that keeps up to 16 entries in an ascending list searched by binary search and puts
 * any further entries in a TreeMap, with every list key smaller than every overflow key. An insert
 * into a full list pushes the list's largest entry into the overflow. A removal from the list
 * pulls the smallest overflow entry back onto the list's end. Both stores start as shared empty
 * collections and are replaced by real ones on first write. Once immutable is set, the mutating
 * methods here throw.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public final class SmallSortedMap
extends AbstractMap {
    public static final int DEFAULT_STATE;
    public List entryList;
    public Map overflowMap;
    public Map descendingOverflow;
    public boolean immutable;
    public volatile EntrySetView entrySetView;

    static {
        DEFAULT_STATE = 0;
    }

    public static SmallSortedMap createEmpty() {
        SmallSortedMap smallSortedMap = new SmallSortedMap();
        smallSortedMap.entryList = Collections.emptyList();
        smallSortedMap.overflowMap = smallSortedMap.descendingOverflow = Collections.emptyMap();
        return smallSortedMap;
    }

    // Returns the index of the key, or -(insertion point + 1) when absent.
    public final int binarySearch(Comparable comparable) {
        int n;
        int n2 = this.entryList.size() - 1;
        if (n2 >= 0) {
            // Checking the last key first makes ascending appends cost one comparison: with keys
            // 1, 3, 5, searching 7 returns -(2 + 2) = -4, insertion point 3.
            int n3 = comparable.compareTo(((SortedMapEntry)this.entryList.get(n2)).key);
            if (n3 > 0) {
                n = n2 + 2;
                return -n;
            }
            if (n3 == 0) {
                return n2;
            }
        }
        n = 0;
        // With keys 1, 3, 5 and target 4: mid 1 holds 3 so low becomes 2, mid 2 holds 5 so high
        // becomes 1, and the loop exits returning -3, insertion point 2.
        while (n <= n2) {
            int n4 = (n + n2) / 2;
            int n5 = comparable.compareTo(((SortedMapEntry)this.entryList.get(n4)).key);
            if (n5 < 0) {
                n2 = n4 - 1;
                continue;
            }
            if (n5 > 0) {
                n = n4 + 1;
                continue;
            }
            return n4;
        }
        return -(n + 1);
    }

    public final void checkMutable() {
        if (this.immutable) {
            throw new UnsupportedOperationException();
        }
    }

    public final Map.Entry getEntry(int n) {
        return (Map.Entry)this.entryList.get(n);
    }

    @Override
    public final void clear() {
        this.checkMutable();
        if (!this.entryList.isEmpty()) {
            this.entryList.clear();
        }
        if (!this.overflowMap.isEmpty()) {
            this.overflowMap.clear();
        }
    }

    @Override
    public final boolean containsKey(Object object) {
        // The cast means a key that is not Comparable throws ClassCastException instead of
        // returning false.
        Comparable comparable = (Comparable)object;
        return this.binarySearch(comparable) >= 0 || this.overflowMap.containsKey(comparable);
    }

    public final Set getOverflowEntrySet() {
        if (this.overflowMap.isEmpty()) {
            return Collections.emptySet();
        }
        return this.overflowMap.entrySet();
    }

    public final SortedMap getSortedOverflow() {
        this.checkMutable();
        // A non-empty overflow is already the TreeMap made here, because this is the only place a
        // new overflow map is installed; its descending view is cached at the same time.
        if (this.overflowMap.isEmpty() && !(this.overflowMap instanceof TreeMap)) {
            TreeMap treeMap = new TreeMap();
            this.overflowMap = treeMap;
            this.descendingOverflow = treeMap.descendingMap();
        }
        return (SortedMap)this.overflowMap;
    }

    @Override
    public final Set entrySet() {
        if (this.entrySetView == null) {
            this.entrySetView = new EntrySetView(this, (byte)1);
        }
        return this.entrySetView;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof SmallSortedMap) {
            SmallSortedMap smallSortedMap = (SmallSortedMap)object;
            int n = this.size();
            if (n != smallSortedMap.size()) {
                return false;
            }
            int n2 = this.entryList.size();
            // Equal totals can be split differently between list and overflow, so in that case the
            // entry sets are compared as wholes.
            if (n2 != smallSortedMap.entryList.size()) {
                Set set = this.entrySet();
                Set otherSet = smallSortedMap.entrySet();
                return ((AbstractSet)set).equals(otherSet);
            }
            // When the splits match, the sorted lists must agree position by position, and the
            // overflows are compared only if they hold entries.
            for (int i = 0; i < n2; ++i) {
                if (this.getEntry(i).equals(smallSortedMap.getEntry(i))) continue;
                return false;
            }
            if (n2 != n) {
                Map map = this.overflowMap;
                Map otherMap = smallSortedMap.overflowMap;
                return map.equals(otherMap);
            }
            return true;
        }
        return super.equals(object);
    }

    public final Object putEntry(Comparable comparable, Object object) {
        this.checkMutable();
        int n = this.binarySearch(comparable);
        // An existing key keeps its slot; only the value is replaced, and the old value is
        // returned.
        if (n >= 0) {
            return ((SortedMapEntry)this.entryList.get(n)).setValue(object);
        }
        this.checkMutable();
        // The first insert replaces the shared empty list with a real list sized for the 16-entry
        // limit.
        if (this.entryList.isEmpty() && !(this.entryList instanceof ArrayList)) {
            this.entryList = new ArrayList(16);
        }
        n = -(n + 1);
        // An insertion point of 16 or more means the key is larger than every list key, so it goes
        // straight to the overflow.
        if (n >= 16) {
            return this.getSortedOverflow().put(comparable, object);
        }
        // A full list gives its last, largest entry to the overflow before the insert: with list
        // keys 0 to 30 by twos, adding 1 moves 30 to the overflow and places 1 at index 1.
        if (this.entryList.size() == 16) {
            SortedMapEntry lastEntry = (SortedMapEntry)this.entryList.remove(15);
            this.getSortedOverflow().put(lastEntry.key, lastEntry.value);
        }
        this.entryList.add(n, new SortedMapEntry(this, comparable, object));
        return null;
    }

    @Override
    public final Object get(Object object) {
        Comparable comparable = (Comparable)object;
        int n = this.binarySearch(comparable);
        if (n >= 0) {
            return ((SortedMapEntry)this.entryList.get(n)).value;
        }
        return this.overflowMap.get(comparable);
    }

    public final Object removeEntry(int n) {
        Object object;
        this.checkMutable();
        // Removal frees a list slot, so the smallest overflow entry, the first in the TreeMap's
        // ascending order, is appended at the end, where it still sorts after every list key.
        Object object2 = ((SortedMapEntry)this.entryList.remove(n)).value;
        if (!this.overflowMap.isEmpty()) {
            Map.Entry entry;
            Iterator iterator = this.getSortedOverflow().entrySet().iterator();
            this.entryList.add(new SortedMapEntry(this, (Comparable)(object = (entry = (Map.Entry)iterator.next()).getKey()), entry.getValue()));
            iterator.remove();
        }
        return object2;
    }

    @Override
    public final int hashCode() {
        int n = 0;
        // Summing entry hashes makes the result independent of how entries are split between list
        // and overflow, since a map's hash is itself the sum of its entries' hashes.
        int n2 = this.entryList.size();
        for (int i = 0; i < n2; ++i) {
            n += ((SortedMapEntry)this.entryList.get(i)).hashCode();
        }
        if (this.overflowMap.size() > 0) {
            n += this.overflowMap.hashCode();
        }
        return n;
    }

    @Override
    public final Object put(Object object, Object object2) {
        return this.putEntry((Comparable)object, object2);
    }

    @Override
    public final Object remove(Object object) {
        this.checkMutable();
        Comparable comparable = (Comparable)object;
        int n = this.binarySearch(comparable);
        if (n >= 0) {
            return this.removeEntry(n);
        }
        if (this.overflowMap.isEmpty()) {
            return null;
        }
        return this.overflowMap.remove(comparable);
    }

    @Override
    public final int size() {
        int n = this.entryList.size();
        return n + this.overflowMap.size();
    }
}
