// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certificate.validator;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertificateException;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import mitm.common.security.certificate.X509CertificateInspector;
import mitm.common.security.certpath.CertificatePathBuilderFactory;
import mitm.common.security.crl.RevocationChecker;
import mitm.common.security.ctl.CTL;
import mitm.common.security.ctl.CTLEntry;
import mitm.common.security.ctl.CTLEntryStatus;
import mitm.common.security.ctl.CTLException;
import mitm.common.util.Check;

/**
 * The checks, in order: a black listed certificate is not valid; a white listed one is valid while
 * it has not expired (or its entry allows expired); otherwise it must not have expired and must have
 * a PKIX path to a trusted root. A certificate with a path is revoked (and not valid, even when
 * white listed) if a CRL of an issuer in the path lists a certificate of the path.
 */
class PKISMIMETrustCheckCertificateValidator implements PKITrustCheckCertificateValidator
{
    private final static Logger logger = LoggerFactory.getLogger(PKISMIMETrustCheckCertificateValidator.class);

    private final CertificatePathBuilderFactory pathBuilderFactory;
    private final RevocationChecker revocationChecker;
    private final CTL ctl;

    private boolean revoked;
    private boolean blackListed;
    private boolean whiteListed;
    private TrustAnchor trustAnchor;
    private CertPath certPath;
    private String failureMessage;

    PKISMIMETrustCheckCertificateValidator(CertificatePathBuilderFactory pathBuilderFactory,
            RevocationChecker revocationChecker, CTL ctl)
    {
        this.pathBuilderFactory = pathBuilderFactory;
        this.revocationChecker = revocationChecker;
        this.ctl = ctl;
    }

    @Override
    public boolean isValid(X509Certificate certificate)
    throws CertificateException
    {
        Check.notNull(certificate, "certificate");

        revoked = false;
        blackListed = false;
        whiteListed = false;
        trustAnchor = null;
        certPath = null;
        failureMessage = null;

        CTLEntry ctlEntry = getCTLEntry(certificate);

        if (ctlEntry != null && ctlEntry.getStatus() == CTLEntryStatus.BLACKLISTED)
        {
            blackListed = true;

            return fail("The certificate is black listed.");
        }

        boolean expired = X509CertificateInspector.isExpired(certificate);

        whiteListed = ctlEntry != null && ctlEntry.getStatus() == CTLEntryStatus.WHITELISTED &&
                (!expired || ctlEntry.isAllowExpired());

        if (expired && !whiteListed) {
            return fail("The certificate expired on " + certificate.getNotAfter() + ".");
        }

        try {
            PKIXCertPathBuilderResult result = pathBuilderFactory.createCertificatePathBuilder().buildPath(certificate);

            certPath = result.getCertPath();
            trustAnchor = result.getTrustAnchor();
        }
        catch (CertPathBuilderException e)
        {
            logger.debug("No path for the certificate.", e);

            // A white listed certificate needs no path.
            return whiteListed || fail("No valid certificate path to a trusted root: " + e.getMessage());
        }

        try {
            revoked = revocationChecker.isRevoked(certPath, trustAnchor, new Date());
        }
        catch (CRLException e) {
            throw new CertificateException(e);
        }

        return !revoked || fail("The certificate is revoked.");
    }

    private CTLEntry getCTLEntry(X509Certificate certificate)
    throws CertificateException
    {
        try {
            return ctl.getEntry(X509CertificateInspector.getThumbprint(certificate));
        }
        catch (CTLException | NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new CertificateException(e);
        }
    }

    private boolean fail(String message)
    {
        failureMessage = message;

        return false;
    }

    @Override
    public boolean isRevoked() {
        return revoked;
    }

    @Override
    public boolean isBlackListed() {
        return blackListed;
    }

    @Override
    public boolean isWhiteListed() {
        return whiteListed;
    }

    @Override
    public TrustAnchor getTrustAnchor() {
        return trustAnchor;
    }

    @Override
    public CertPath getCertPath() {
        return certPath;
    }

    @Override
    public String getFailureMessage() {
        return failureMessage;
    }
}
