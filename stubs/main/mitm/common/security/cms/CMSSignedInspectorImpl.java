// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.cms;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import mitm.common.util.Check;

import org.apache.commons.lang.StringUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;

/**
 * Reads the certificates of CMS signed data as X509Certificates.
 */
public class CMSSignedInspectorImpl
{
    private final CMSSignedDataAdapterImpl signedData;

    /*
     * The provider that makes the certificate objects (null for the default)
     */
    private final String nonSensitiveProvider;

    /**
     * The sensitive provider is taken for symmetry with the private key operations of the caller;
     * reading certificates needs only the non sensitive one.
     */
    public CMSSignedInspectorImpl(CMSSignedDataAdapterImpl signedData, String nonSensitiveProvider,
            String sensitiveProvider)
    {
        Check.notNull(signedData, "signedData");

        this.signedData = signedData;
        this.nonSensitiveProvider = nonSensitiveProvider;
    }

    /**
     * All certificates carried in the signed data, in the order in which they are stored.
     */
    public List<X509Certificate> getCertificates()
    throws CertificateException
    {
        JcaX509CertificateConverter converter = new JcaX509CertificateConverter();

        if (StringUtils.isNotEmpty(nonSensitiveProvider)) {
            converter.setProvider(nonSensitiveProvider);
        }

        List<X509Certificate> certificates = new ArrayList<X509Certificate>();

        for (X509CertificateHolder holder : signedData.getCertificates()) {
            certificates.add(converter.getCertificate(holder));
        }

        return certificates;
    }
}
