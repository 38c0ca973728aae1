// Stand-in for Guava's RegularImmutableList (compile-only).
package unnamed;

import java.util.Arrays;
import java.util.List;

public class t91 extends r91 {
    public static t91 g = new t91(0, new Object[0]);
    public final int size;
    public final Object[] array;

    public t91(int size, Object[] array) {
        this.size = size;
        this.array = array;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public List e() {
        return Arrays.asList(array).subList(0, size);
    }
}
