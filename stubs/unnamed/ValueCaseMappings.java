// Stand-in for the compiler's when-mapping table over the proto value cases.
package unnamed;

public final class ValueCaseMappings {
    /**
     * All entries stay 0 here, so every case maps to 0; the compiler's table is filled in when its
     * class loads.
     */
    public static final int[] a = new int[10];
}
