// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.cms;

import java.util.Collection;

import mitm.common.util.Check;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;

/**
 * Gives CMSSignedInspectorImpl access to a BouncyCastle CMSSignedData.
 */
public class CMSSignedDataAdapterImpl
{
    private final CMSSignedData signedData;

    public CMSSignedDataAdapterImpl(CMSSignedData signedData)
    {
        Check.notNull(signedData, "signedData");

        this.signedData = signedData;
    }

    /**
     * The certificates carried in the signed data.
     */
    public Collection<X509CertificateHolder> getCertificates() {
        return signedData.getCertificates().getMatches(null);
    }
}
