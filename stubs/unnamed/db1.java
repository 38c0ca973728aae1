// Stand-in for Play services' GoogleCertificates (compile-only; no trusted certificates).
package unnamed;

public final class db1 {
    public static wa1[] a = new wa1[] { new wa1() };
    public static r91 b = new r91();
    public static r91 c = new r91();
}
