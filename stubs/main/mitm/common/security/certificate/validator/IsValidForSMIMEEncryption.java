// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certificate.validator;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;

/**
 * Checks whether the key usage and the extended key usage of a certificate allow S/MIME encryption
 * (RFC 8550): keyEncipherment (RSA) or keyAgreement (DH, EC) when there is a key usage, and
 * emailProtection (or anyExtendedKeyUsage) when there is an extended key usage. Trust and validity
 * are not checked.
 */
public class IsValidForSMIMEEncryption
{
    private static final int KEY_ENCIPHERMENT = 2;
    private static final int KEY_AGREEMENT = 4;

    public boolean isValid(X509Certificate certificate)
    throws CertificateParsingException
    {
        boolean[] keyUsage = certificate.getKeyUsage();

        if (keyUsage != null && !keyUsage[KEY_ENCIPHERMENT] && !keyUsage[KEY_AGREEMENT]) {
            return false;
        }

        return IsValidForSMIMESigning.isValidForEmailProtection(certificate);
    }
}
