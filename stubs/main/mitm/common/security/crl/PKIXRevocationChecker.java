// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crl;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.CRLException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509CRLSelector;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import mitm.common.security.crlstore.CRLStoreException;
import mitm.common.security.crlstore.X509CRLStoreExt;
import mitm.common.util.Check;

/**
 * Checks revocation against the CRLs of a CRL store (RFC 5280 CRL checking without delta CRLs). A
 * certificate without a (verifiable) CRL of its issuer counts as not revoked.
 */
public class PKIXRevocationChecker implements RevocationChecker
{
    private final static Logger logger = LoggerFactory.getLogger(PKIXRevocationChecker.class);

    private final X509CRLStoreExt crlStore;

    public PKIXRevocationChecker(X509CRLStoreExt crlStore)
    {
        Check.notNull(crlStore, "crlStore");

        this.crlStore = crlStore;
    }

    @Override
    public boolean isRevoked(CertPath certPath, TrustAnchor trustAnchor, Date date)
    throws CRLException
    {
        Check.notNull(certPath, "certPath");
        Check.notNull(trustAnchor, "trustAnchor");
        Check.notNull(date, "date");

        List<? extends Certificate> certificates = certPath.getCertificates();

        for (int i = 0; i < certificates.size(); i++)
        {
            PublicKey issuerKey = i + 1 < certificates.size() ? certificates.get(i + 1).getPublicKey() :
                (trustAnchor.getTrustedCert() != null ? trustAnchor.getTrustedCert().getPublicKey() :
                    trustAnchor.getCAPublicKey());

            if (isRevoked((X509Certificate) certificates.get(i), issuerKey, date)) {
                return true;
            }
        }

        return false;
    }

    private boolean isRevoked(X509Certificate certificate, PublicKey issuerKey, Date date)
    throws CRLException
    {
        X509CRLSelector selector = new X509CRLSelector();

        selector.addIssuer(certificate.getIssuerX500Principal());

        try {
            for (X509CRL crl : crlStore.getCRLs(selector))
            {
                try {
                    crl.verify(issuerKey);
                }
                catch (GeneralSecurityException e)
                {
                    logger.warn("CRL of {} is not signed by the issuer of the certificate; it is skipped.",
                            crl.getIssuerX500Principal());
                    continue;
                }

                X509CRLEntry entry = crl.getRevokedCertificate(certificate);

                if (entry != null && !entry.getRevocationDate().after(date))
                {
                    logger.debug("Certificate {} is revoked.", certificate.getSubjectX500Principal());

                    return true;
                }
            }
        }
        catch (CRLStoreException e) {
            throw new CRLException(e);
        }

        return false;
    }
}
