// Stands in for protobuf-lite's MapFieldLite: a LinkedHashMap with a mutability flag.
package unnamed;

import java.util.LinkedHashMap;

/**
 * Writes skip ensureMutable, unlike protobuf's MapFieldLite.
 */
public class MergeableMap extends LinkedHashMap {
    public boolean mutable = true;

    public MergeableMap() {
    }

    public MergeableMap(MergeableMap other) {
        super(other);
    }

    public MergeableMap mutableCopy() {
        return isEmpty() ? new MergeableMap() : new MergeableMap(this);
    }

    public void ensureMutable() {
        if (!this.mutable) {
            throw new UnsupportedOperationException();
        }
    }
}
