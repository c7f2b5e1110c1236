// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crl;

import java.security.GeneralSecurityException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.Certificate;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;

import mitm.common.security.certpath.CertificatePathBuilderFactory;
import mitm.common.util.Check;

/**
 * Builds the path of a CRL issuer with the certificate path builders of the factory: the target is
 * a certificate with the CRL's issuer as subject, that may sign CRLs and whose key verifies the CRL.
 */
public class DefaultCRLPathBuilderFactory implements CRLPathBuilderFactory
{
    private static final int CRL_SIGN = 6;

    private final CertificatePathBuilderFactory pathBuilderFactory;

    public DefaultCRLPathBuilderFactory(CertificatePathBuilderFactory pathBuilderFactory)
    {
        Check.notNull(pathBuilderFactory, "pathBuilderFactory");

        this.pathBuilderFactory = pathBuilderFactory;
    }

    @Override
    public CRLPathBuilder createCRLPathBuilder()
    {
        return new CRLPathBuilder()
        {
            @Override
            public PKIXCertPathBuilderResult buildPath(X509CRL crl)
            throws CertPathBuilderException
            {
                Check.notNull(crl, "crl");

                return pathBuilderFactory.createCertificatePathBuilder().buildPath(new CRLIssuerSelector(crl));
            }
        };
    }

    private static class CRLIssuerSelector extends X509CertSelector
    {
        private final X509CRL crl;

        CRLIssuerSelector(X509CRL crl)
        {
            this.crl = crl;

            setSubject(crl.getIssuerX500Principal());
        }

        @Override
        public boolean match(Certificate certificate)
        {
            if (!super.match(certificate)) {
                return false;
            }

            boolean[] keyUsage = ((X509Certificate) certificate).getKeyUsage();

            if (keyUsage != null && !keyUsage[CRL_SIGN]) {
                return false;
            }

            try {
                crl.verify(certificate.getPublicKey());

                return true;
            }
            catch (GeneralSecurityException e) {
                return false;
            }
        }
    }
}
