// Stand-in for Play services' GoogleCertificates (compile-only; no trusted certificates).
package unnamed;

public final class GoogleCertificates {
    public static CertData[] a = new CertData[] { new CertData() };
    public static ImmutableList b = new ImmutableList();
    public static ImmutableList c = new ImmutableList();
}
