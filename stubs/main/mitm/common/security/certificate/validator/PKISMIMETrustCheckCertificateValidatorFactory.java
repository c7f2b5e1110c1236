// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certificate.validator;

import mitm.common.security.certpath.CertificatePathBuilderFactory;
import mitm.common.security.crl.RevocationChecker;
import mitm.common.security.ctl.CTL;
import mitm.common.security.ctl.CTLException;
import mitm.common.security.ctl.CTLManager;
import mitm.common.util.Check;

/**
 * Creates validators that check certificates against the trust list named GLOBAL_CTL_NAME, the
 * trusted roots (by a PKIX path) and the stored CRLs.
 */
public class PKISMIMETrustCheckCertificateValidatorFactory implements PKITrustCheckCertificateValidatorFactory
{
    /**
     * The name of the trust list that is checked.
     */
    public static final String GLOBAL_CTL_NAME = "global";

    private final CertificatePathBuilderFactory pathBuilderFactory;
    private final RevocationChecker revocationChecker;
    private final CTL ctl;

    public PKISMIMETrustCheckCertificateValidatorFactory(CertificatePathBuilderFactory pathBuilderFactory,
            RevocationChecker revocationChecker, CTLManager ctlManager)
    throws CTLException
    {
        Check.notNull(pathBuilderFactory, "pathBuilderFactory");
        Check.notNull(revocationChecker, "revocationChecker");
        Check.notNull(ctlManager, "ctlManager");

        this.pathBuilderFactory = pathBuilderFactory;
        this.revocationChecker = revocationChecker;
        this.ctl = ctlManager.getCTL(GLOBAL_CTL_NAME);
    }

    @Override
    public PKITrustCheckCertificateValidator createValidator(Object options) {
        return new PKISMIMETrustCheckCertificateValidator(pathBuilderFactory, revocationChecker, ctl);
    }
}
