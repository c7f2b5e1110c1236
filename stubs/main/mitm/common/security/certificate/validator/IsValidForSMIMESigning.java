// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certificate.validator;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.asn1.x509.KeyPurposeId;

/**
 * Checks whether the key usage and the extended key usage of a certificate allow S/MIME signing
 * (RFC 8550): digitalSignature or nonRepudiation when there is a key usage, and emailProtection (or
 * anyExtendedKeyUsage) when there is an extended key usage. Trust and validity are not checked.
 */
public class IsValidForSMIMESigning
{
    private static final int DIGITAL_SIGNATURE = 0;
    private static final int NON_REPUDIATION = 1;

    public boolean isValid(X509Certificate certificate)
    throws CertificateParsingException
    {
        boolean[] keyUsage = certificate.getKeyUsage();

        if (keyUsage != null && !keyUsage[DIGITAL_SIGNATURE] && !keyUsage[NON_REPUDIATION]) {
            return false;
        }

        return isValidForEmailProtection(certificate);
    }

    /**
     * True if the certificate has no extended key usage or one that allows email protection.
     */
    static boolean isValidForEmailProtection(X509Certificate certificate)
    throws CertificateParsingException
    {
        List<String> extendedKeyUsage = certificate.getExtendedKeyUsage();

        return extendedKeyUsage == null ||
                extendedKeyUsage.contains(KeyPurposeId.id_kp_emailProtection.getId()) ||
                extendedKeyUsage.contains(KeyPurposeId.anyExtendedKeyUsage.getId());
    }
}
