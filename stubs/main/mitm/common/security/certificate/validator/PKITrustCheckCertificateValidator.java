// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certificate.validator;

import java.security.cert.CertPath;
import java.security.cert.CertificateException;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;

/**
 * Decides whether a certificate is trusted: not black listed, not expired, chaining to a trusted
 * root and not revoked, or white listed. After isValid, the getters tell why and how.
 */
public interface PKITrustCheckCertificateValidator
{
    boolean isValid(X509Certificate certificate)
    throws CertificateException;

    /**
     * True if a CRL of an issuer in the path lists the certificate (or a certificate of its path).
     */
    boolean isRevoked();

    boolean isBlackListed();

    boolean isWhiteListed();

    /**
     * The trust anchor the path ends at, null if no path was built.
     */
    TrustAnchor getTrustAnchor();

    /**
     * The path from the certificate up to (not including) the trust anchor, null if no path was
     * built.
     */
    CertPath getCertPath();

    /**
     * Why the certificate is not valid, null if it is.
     */
    String getFailureMessage();
}
