// Stand-in for Guava's ImmutableList (compile-only).
package unnamed;

public class ImmutableList {
    public static UnmodifiableListIterator d = new UnmodifiableListIterator();

    public UnmodifiableListIterator listIterator(int index) {
        return new UnmodifiableListIterator();
    }
}
