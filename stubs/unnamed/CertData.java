// Stand-in for Play services' GoogleCertificates.CertData (compile-only).
package unnamed;

public class CertData {
}
