/*
 * Adapts either an Iterable or an Iterator to a Kotlin Sequence; the kind byte is fixed at
 * construction.
 */
package unnamed;

import java.util.Iterator;

import kotlin.sequences.Sequence;

public final class IterableWrapper implements Sequence {
    public final byte kind;
    public final Object source;

    public IterableWrapper(Object obj, byte b) {
        this.kind = b;
        this.source = obj;
    }

    // Kind 0 wraps an Iterable; any other kind wraps an Iterator directly.
    @Override
    public final Iterator iterator() {
        byte b = this.kind;
        Object obj = this.source;
        switch (b) {
            case 0:
                // Each call asks for a fresh iterator, so the sequence can be walked repeatedly.
                Iterable iterable = (Iterable) obj;
                return iterable.iterator();
            default:
                // The same Iterator object is returned on every call, so the elements can be
                // walked only once.
                Iterator it = (Iterator) obj;
                return it;
        }
    }
}
