// Stand-in for Guava's RegularImmutableList (compile-only).
package unnamed;

import java.util.Arrays;
import java.util.List;

public class RegularImmutableList extends ImmutableList {
    public static RegularImmutableList g = new RegularImmutableList(0, new Object[0]);
    public final int size;
    public final Object[] array;

    public RegularImmutableList(int size, Object[] array) {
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
