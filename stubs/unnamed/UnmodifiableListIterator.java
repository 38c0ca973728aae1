// Stand-in for Guava's UnmodifiableListIterator (compile-only; empty).
package unnamed;

public class UnmodifiableListIterator {
    public boolean hasNext() {
        return false;
    }

    public Object next() {
        throw new java.util.NoSuchElementException();
    }
}
