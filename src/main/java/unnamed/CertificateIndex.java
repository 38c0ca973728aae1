/*
 * Indexes certificates by their subject principal so that findIssuer can find, among certificates
 * whose subject equals a given certificate's issuer, one whose public key verifies that
 * certificate's signature. The map is filled once in the constructor and not changed after that.
 * equals and hashCode delegate to the map, so two indexes are equal when they group the same
 * certificates under the same subjects.
 */
package unnamed;

import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public final class CertificateIndex implements TrustAnchorSource {
    public final LinkedHashMap certificatesByIssuer;

    public CertificateIndex(X509Certificate... x509CertificateArr) {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        for (X509Certificate x509Certificate : x509CertificateArr) {
            X500Principal subjectX500Principal = x509Certificate.getSubjectX500Principal();
            // Certificates that share a subject go into one insertion-ordered set, so duplicates
            // collapse and findIssuer tries them in the order they were given.
            Set linkedHashSet = (Set) linkedHashMap.get(subjectX500Principal);
            if (linkedHashSet == null) {
                linkedHashSet = new LinkedHashSet();
                linkedHashMap.put(subjectX500Principal, linkedHashSet);
            }
            linkedHashSet.add(x509Certificate);
        }
        this.certificatesByIssuer = linkedHashMap;
    }

    @Override
    public final X509Certificate findIssuer(X509Certificate x509Certificate) {
        X500Principal issuerX500Principal = x509Certificate.getIssuerX500Principal();
        Iterable iterable = (Set) this.certificatesByIssuer.get(issuerX500Principal);
        Object obj = null;
        if (iterable == null) {
            return null;
        }
        for (Object candidate : iterable) {
            X509Certificate x509Certificate2 = (X509Certificate) candidate;
            try {
                // verify throws on a key mismatch or a bad signature, and any exception moves on
                // to the next candidate; the first candidate that verifies is returned, or null if
                // none does.
                x509Certificate.verify(x509Certificate2.getPublicKey());
                obj = x509Certificate2;
                break;
            } catch (Exception unused) {
            }
        }
        return (X509Certificate) obj;
    }

    public final boolean equals(Object other) {
        return other == this || ((other instanceof CertificateIndex) && ((CertificateIndex) other).certificatesByIssuer.equals(this.certificatesByIssuer));
    }

    public final int hashCode() {
        return this.certificatesByIssuer.hashCode();
    }
}
