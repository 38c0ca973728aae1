// Stand-in for the compiler's when-mapping table over the proto value cases.
package unnamed;

public final class ol0 {
    public static final int[] a = new int[10];
}
