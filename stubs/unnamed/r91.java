// Stand-in for Guava's ImmutableList (compile-only).
package unnamed;

public class r91 {
    public static m91 d = new m91();

    public m91 listIterator(int index) {
        return new m91();
    }
}
