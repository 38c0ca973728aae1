/*
 * Rebuilds a presented certificate chain into an ordered path that runs from the first certificate
 * toward a trusted root. Each step asks the TrustAnchorSource for a trusted issuer of the newest
 * entry; if there is none, it searches the remaining presented certificates for one that signed
 * it. The walk returns when a self-signed trusted certificate is reached, or when no further
 * signer exists after some trusted certificate was added. Otherwise it throws
 * SSLPeerUnverifiedException, including when more than 9 steps would be needed.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class CertificateChainCleaner extends unnamed.CertificateCleaner {
   public final TrustAnchorSource trustRootSource;

   public CertificateChainCleaner(TrustAnchorSource trustRootSource) {
      trustRootSource.getClass();
      this.trustRootSource = trustRootSource;
   }

   /**
    * A signer qualifies only if its subject matches the issuer, if its basic-constraints path
    * length is at least minIntermediates, and if its public key verifies the signature. For
    * example, a non-CA certificate reports -1 and so fails even for minIntermediates 0.
    */
   public static boolean isSignedBy(X509Certificate toVerify, X509Certificate signingCert, int minIntermediates) {
      if (!CommonUtils.areEqual(toVerify.getIssuerDN(), signingCert.getSubjectDN())) {
         return false;
      } else if (signingCert.getBasicConstraints() < minIntermediates) {
         return false;
      } else {
         try {
            toVerify.verify(signingCert.getPublicKey());
         } catch (GeneralSecurityException e) {
            return false;
         }

         return true;
      }
   }

   @Override
   public final List clean(String hostname, List chain) {
      try {
         chain.getClass();
         hostname.getClass();
         ArrayDeque queue = new ArrayDeque<>(chain);
         ArrayList result = new ArrayList<>();
         Object first = queue.removeFirst();
         first.getClass();
         result.add(first);
         boolean foundTrustedCertificate = false;

         for (int attempt = 0; attempt < 9; ++attempt) {
            Object last = result.get(result.size() - 1);
            last.getClass();
            X509Certificate toVerify = (X509Certificate) last;
            X509Certificate trustedCert = this.trustRootSource.findIssuer(toVerify);
            if (trustedCert != null) {
               // The anchor is not appended when the leaf itself is the anchor, which keeps the
               // result from holding a duplicate.
               if (result.size() > 1 || !toVerify.equals(trustedCert)) {
                  result.add(trustedCert);
               }

               // A self-signed anchor ends the walk; size minus 2 counts the intermediates below
               // it, so for leaf, intermediate and root it is 1.
               if (isSignedBy(trustedCert, trustedCert, result.size() - 2)) {
                  return result;
               }

               // An anchor that is not self-signed may still have an issuer, so the loop keeps
               // searching.
               foundTrustedCertificate = true;
            } else {
               Iterator iterator = queue.iterator();
               iterator.getClass();
               X509Certificate signingCert = null;

               while (iterator.hasNext()) {
                  Object next = iterator.next();
                  next.getClass();
                  X509Certificate candidate = (X509Certificate) next;
                  // The candidate must permit as many CA certificates below it as the result
                  // already holds after the leaf.
                  if (isSignedBy(toVerify, candidate, result.size() - 1)) {
                     signingCert = candidate;
                     break;
                  }
               }

               if (signingCert == null) {
                  if (!foundTrustedCertificate) {
                     throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
                  }
                  return result;
               }

               // The used certificate is removed from the queue so it cannot be chosen again later
               // in the walk.
               iterator.remove();
               result.add(signingCert);
            }
         }

         throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
      } catch (Throwable thrown) {
         // Rethrows the checked SSLPeerUnverifiedException unchanged, even though clean declares
         // no exceptions.
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      } else {
         return other instanceof CertificateChainCleaner && CommonUtils.areEqual(((CertificateChainCleaner) other).trustRootSource, this.trustRootSource);
      }
   }

   @Override
   public final int hashCode() {
      return this.trustRootSource.hashCode();
   }

   // rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
