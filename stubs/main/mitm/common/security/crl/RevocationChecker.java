// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crl;

import java.security.cert.CRLException;
import java.security.cert.CertPath;
import java.security.cert.TrustAnchor;
import java.util.Date;

/**
 * Checks the certificates of a path for revocation.
 */
public interface RevocationChecker
{
    /**
     * True if a certificate of the path was revoked on or before date. Each certificate is checked
     * against the CRLs of its issuer (the next certificate of the path, the trust anchor for the
     * last one) that carry the issuer's signature.
     */
    boolean isRevoked(CertPath certPath, TrustAnchor trustAnchor, Date date)
    throws CRLException;
}
