// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.smime.selector;

import java.security.GeneralSecurityException;
import java.util.LinkedHashSet;
import java.util.Set;

import mitm.common.security.KeyAndCertStore;
import mitm.common.security.KeyAndCertificate;
import mitm.common.security.PKISecurityServices;
import mitm.common.security.certificate.validator.IsValidForSMIMESigning;
import mitm.common.security.certstore.Expired;
import mitm.common.security.certstore.MissingKeyAlias;
import mitm.common.security.certstore.X509CertStoreEntry;
import mitm.common.util.Check;
import mitm.common.util.CloseableIterator;
import mitm.common.util.CloseableIteratorException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the private keys (with their certificates) of the key store that can sign a message from
 * an email address: keys whose certificate is of that address, not expired, meant for S/MIME
 * signing and trusted. Reading the keys may ask for the key store passphrase.
 */
public class SigningKeyAndCertificateSelector
{
    private final static Logger logger = LoggerFactory.getLogger(SigningKeyAndCertificateSelector.class);

    private final PKISecurityServices securityServices;

    public SigningKeyAndCertificateSelector(PKISecurityServices securityServices)
    {
        Check.notNull(securityServices, "securityServices");

        this.securityServices = securityServices;
    }

    /**
     * Returns the matching keys and certificates, an empty set if there are none. Entries that
     * cannot be read (for example because the passphrase was not given) are logged and skipped.
     */
    public Set<KeyAndCertificate> getMatchingKeyAndCertificates(String email)
    {
        Set<KeyAndCertificate> keyAndCertificates = new LinkedHashSet<KeyAndCertificate>();

        KeyAndCertStore keyAndCertStore = securityServices.getKeyAndCertStore();

        try {
            CloseableIterator<? extends X509CertStoreEntry> entries = keyAndCertStore.getByEmail(email,
                    Expired.NOT_ALLOWED, MissingKeyAlias.NOT_ALLOWED, null, null);

            try {
                while (entries.hasNext())
                {
                    X509CertStoreEntry entry = entries.next();

                    try {
                        if (!new IsValidForSMIMESigning().isValid(entry.getCertificate()) ||
                            !securityServices.getPKITrustCheckCertificateValidatorFactory().createValidator(null).
                                isValid(entry.getCertificate()))
                        {
                            continue;
                        }

                        KeyAndCertificate keyAndCertificate = keyAndCertStore.getKeyAndCertificate(entry);

                        if (keyAndCertificate != null && keyAndCertificate.getPrivateKey() != null) {
                            keyAndCertificates.add(keyAndCertificate);
                        }
                    }
                    catch (GeneralSecurityException e) {
                        logger.warn("Key and certificate cannot be read; they are skipped.", e);
                    }
                }
            }
            finally {
                entries.close();
            }
        }
        catch (GeneralSecurityException | CloseableIteratorException e) {
            logger.error("Error reading the key store.", e);
        }

        return keyAndCertificates;
    }
}
