// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certpath;

import java.security.cert.CertPathBuilderException;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;

/**
 * Builds a certificate path from a target certificate to a trust anchor.
 */
public interface CertificatePathBuilder
{
    /**
     * Builds a valid (at the current time) path to a certificate that matches targetConstraints.
     * When a trust anchor itself matches, the path is empty. Revocation is not checked here.
     */
    PKIXCertPathBuilderResult buildPath(X509CertSelector targetConstraints)
    throws CertPathBuilderException;

    /**
     * Builds a path for the certificate (see buildPath(X509CertSelector)).
     */
    PKIXCertPathBuilderResult buildPath(X509Certificate certificate)
    throws CertPathBuilderException;
}
