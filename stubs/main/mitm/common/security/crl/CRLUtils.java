// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crl;

import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mitm.common.security.SecurityFactoryFactory;
import mitm.common.util.Check;

/**
 * Reads CRLs (DER, PEM with one or more CRLs, or PKCS#7) with the certificate factory of the
 * security factory.
 */
public class CRLUtils
{
    public static Collection<? extends CRL> readCRLs(InputStream input)
    throws CertificateException, NoSuchProviderException, CRLException
    {
        Check.notNull(input, "input");

        return SecurityFactoryFactory.getSecurityFactory().createCertificateFactory("X.509").generateCRLs(input);
    }

    /**
     * Reads the CRLs and returns the X.509 ones.
     */
    public static Collection<X509CRL> readX509CRLs(InputStream input)
    throws CertificateException, NoSuchProviderException, CRLException
    {
        List<X509CRL> crls = new ArrayList<>();

        for (CRL crl : readCRLs(input))
        {
            if (crl instanceof X509CRL) {
                crls.add((X509CRL) crl);
            }
        }

        return crls;
    }
}
