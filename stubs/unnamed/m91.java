// Stand-in for Guava's UnmodifiableListIterator (compile-only; empty).
package unnamed;

public class m91 {
    public boolean hasNext() {
        return false;
    }

    public Object next() {
        throw new java.util.NoSuchElementException();
    }
}
