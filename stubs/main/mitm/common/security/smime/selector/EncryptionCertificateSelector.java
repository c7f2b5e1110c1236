// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.smime.selector;

import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedHashSet;
import java.util.Set;

import mitm.common.security.PKISecurityServices;
import mitm.common.security.certificate.validator.IsValidForSMIMEEncryption;
import mitm.common.security.certstore.Expired;
import mitm.common.security.certstore.MissingKeyAlias;
import mitm.common.security.certstore.X509CertStoreEntry;
import mitm.common.util.Check;
import mitm.common.util.CloseableIterator;
import mitm.common.util.CloseableIteratorException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the certificates of the certificate store that a message to an email address can be
 * encrypted with: certificates of that address that are meant for S/MIME encryption and trusted.
 */
public class EncryptionCertificateSelector
{
    private final static Logger logger = LoggerFactory.getLogger(EncryptionCertificateSelector.class);

    private final PKISecurityServices securityServices;
    private final Expired expired;
    private final MissingKeyAlias missingKeyAlias;

    /**
     * expired and missingKeyAlias say which entries of the store are looked at.
     */
    public EncryptionCertificateSelector(PKISecurityServices securityServices, Expired expired,
            MissingKeyAlias missingKeyAlias)
    {
        Check.notNull(securityServices, "securityServices");

        this.securityServices = securityServices;
        this.expired = expired;
        this.missingKeyAlias = missingKeyAlias;
    }

    /**
     * Returns the matching certificates, an empty set if there are none.
     */
    public Set<X509Certificate> getMatchingCertificates(String email)
    throws CertStoreException, CloseableIteratorException
    {
        Set<X509Certificate> certificates = new LinkedHashSet<X509Certificate>();

        CloseableIterator<? extends X509CertStoreEntry> entries = securityServices.getKeyAndCertStore().getByEmail(
                email, expired, missingKeyAlias, null, null);

        try {
            while (entries.hasNext())
            {
                X509Certificate certificate = entries.next().getCertificate();

                if (isValid(certificate)) {
                    certificates.add(certificate);
                }
            }
        }
        finally {
            entries.close();
        }

        return certificates;
    }

    private boolean isValid(X509Certificate certificate)
    {
        try {
            return new IsValidForSMIMEEncryption().isValid(certificate) &&
                    securityServices.getPKITrustCheckCertificateValidatorFactory().createValidator(null).isValid(certificate);
        }
        catch (CertificateException e)
        {
            logger.warn("Certificate cannot be checked; it is skipped.", e);

            return false;
        }
    }
}
