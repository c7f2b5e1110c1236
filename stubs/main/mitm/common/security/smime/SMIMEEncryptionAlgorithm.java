// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.smime;

import org.apache.commons.lang.StringUtils;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cms.CMSAlgorithm;

/**
 * The content encryption algorithms for S/MIME encryption, each with its OID.
 */
public enum SMIMEEncryptionAlgorithm
{
    DES_EDE3_CBC (CMSAlgorithm.DES_EDE3_CBC),
    AES128_CBC   (CMSAlgorithm.AES128_CBC),
    AES192_CBC   (CMSAlgorithm.AES192_CBC),
    AES256_CBC   (CMSAlgorithm.AES256_CBC);

    private final ASN1ObjectIdentifier oid;

    private SMIMEEncryptionAlgorithm(ASN1ObjectIdentifier oid) {
        this.oid = oid;
    }

    public ASN1ObjectIdentifier getOID() {
        return oid;
    }

    public String getName() {
        return name();
    }

    /**
     * Returns the algorithm with the given name (case insensitive), null if there is none.
     */
    public static SMIMEEncryptionAlgorithm fromName(String name)
    {
        for (SMIMEEncryptionAlgorithm algorithm : values())
        {
            if (StringUtils.equalsIgnoreCase(algorithm.getName(), StringUtils.trim(name))) {
                return algorithm;
            }
        }

        return null;
    }

    /**
     * Returns the algorithm with the given OID, null if there is none.
     */
    public static SMIMEEncryptionAlgorithm fromOID(String oid)
    {
        for (SMIMEEncryptionAlgorithm algorithm : values())
        {
            if (algorithm.oid.getId().equals(oid)) {
                return algorithm;
            }
        }

        return null;
    }
}
