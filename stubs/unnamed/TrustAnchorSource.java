// Stands in for OkHttp's TrustRootIndex: finds the trusted certificate that issued a certificate.
package unnamed;

import java.security.cert.X509Certificate;

public interface TrustAnchorSource {
    X509Certificate findIssuer(X509Certificate certificate);
}
