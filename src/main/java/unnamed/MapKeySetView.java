/*
 * Live Set view over an ArrayMap's keys. Reads, removals and clear act directly on the backing
 * map, so changes show in both, while add and addAll throw UnsupportedOperationException. equals
 * and hashCode follow the java.util.Set contract, and iteration goes through MapKeySetIterator.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class MapKeySetView implements Set {
    public final ArrayMap map;

    public MapKeySetView(ArrayMap arrayMap) {
        this.map = arrayMap;
    }

    @Override
    public final boolean add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        this.map.clear();
    }

    @Override
    public final boolean contains(Object obj) {
        return this.map.containsKey(obj);
    }

    @Override
    public final boolean containsAll(Collection collection) {
        return this.map.containsAll(collection);
    }

    @Override
    public final boolean equals(Object obj) {
        ArrayMap arrayMap = this.map;
        if (this == obj) {
            return true;
        }
        if (obj instanceof Set) {
            Set set = (Set) obj;
            try {
                // Equal when the sizes match and every element of the other set is a key. A
                // NullPointerException or ClassCastException from that lookup counts as not equal.
                if (arrayMap.size == set.size() && arrayMap.containsAll(set)) {
                    return true;
                }
            } catch (NullPointerException ignored) {
            } catch (ClassCastException ignored) {
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        ArrayMap arrayMap = this.map;
        int i = arrayMap.size;
        int hash = 0;
        // The sum is order-independent: keys "a" and "b" give "a".hashCode() + "b".hashCode() at
        // any indices, and a null key adds 0.
        for (int index = i - 1; index >= 0; index--) {
            Object key = arrayMap.keyAt(index);
            hash += key == null ? 0 : key.hashCode();
        }
        return hash;
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return new MapKeySetIterator(this.map, (byte) 0);
    }

    @Override
    public final boolean remove(Object obj) {
        ArrayMap arrayMap = this.map;
        // Keys are unique, so at most one entry goes; an absent key returns false and leaves the
        // map unchanged.
        int index = arrayMap.indexOfKey(obj);
        if (index < 0) {
            return false;
        }
        arrayMap.removeAt(index);
        return true;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        return this.map.removeAll(collection);
    }

    @Override
    public final boolean retainAll(Collection collection) {
        ArrayMap arrayMap = this.map;
        int size = arrayMap.size;
        // Walks from the highest index down. Example: keys [a, b, c] with collection {b} remove
        // index 2, keep index 1, then remove index 0; the method returns true because size fell
        // from 3 to 1.
        for (int i = size - 1; i >= 0; i--) {
            if (!collection.contains(arrayMap.keyAt(i))) {
                arrayMap.removeAt(i);
            }
        }
        return size != arrayMap.size;
    }

    @Override
    public final int size() {
        return this.map.size;
    }

    @Override
    public final Object[] toArray(Object[] objArr) {
        ArrayMap arrayMap = this.map;
        int i = arrayMap.size;
        // Follows the toArray(T[]) contract: an array that is too small is replaced by a new one
        // of the same component type, and a larger one gets null just after the last key.
        if (objArr.length < i) {
            objArr = (Object[]) Array.newInstance(objArr.getClass().getComponentType(), i);
        }
        for (int index = 0; index < i; index++) {
            objArr[index] = arrayMap.keyAt(index);
        }
        if (objArr.length > i) {
            objArr[i] = null;
        }
        return objArr;
    }

    @Override
    public final Object[] toArray() {
        ArrayMap arrayMap = this.map;
        int i = arrayMap.size;
        Object[] objArr = new Object[i];
        for (int index = 0; index < i; index++) {
            objArr[index] = arrayMap.keyAt(index);
        }
        return objArr;
    }
}
