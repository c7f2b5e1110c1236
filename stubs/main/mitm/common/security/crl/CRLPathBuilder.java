// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crl;

import java.security.cert.CertPathBuilderException;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.X509CRL;

/**
 * Checks that a CRL is signed by a trusted issuer.
 */
public interface CRLPathBuilder
{
    /**
     * Builds a path to a certificate that signed the CRL (a trust anchor gives an empty path).
     * Throws CertPathBuilderException if there is none.
     */
    PKIXCertPathBuilderResult buildPath(X509CRL crl)
    throws CertPathBuilderException;
}
