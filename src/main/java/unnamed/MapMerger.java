/*
 * Merges a source MergeableMap into a target. An empty source returns the target unchanged;
 * otherwise an immutable target is first replaced by a mutable copy, so callers must use the
 * returned map.
 */
package unnamed;

import java.util.AbstractMap;

public final class MapMerger {
    public static MergeableMap merge(Object targetObject, Object sourceObject) {
        MergeableMap target = (MergeableMap) targetObject;
        AbstractMap source = (MergeableMap) sourceObject;
        if (!source.isEmpty()) {
            if (!target.mutable) {
                target = target.mutableCopy();
            }
            target.ensureMutable();
            if (!source.isEmpty()) {
                target.putAll(source);
            }
        }
        return target;
    }
}
