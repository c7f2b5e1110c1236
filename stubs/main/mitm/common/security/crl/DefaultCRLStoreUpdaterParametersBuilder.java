// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crl;

import mitm.common.security.PKISecurityServices;
import mitm.common.util.Check;

/**
 * Gives parameters over the services, downloader and maintainer it was built with.
 */
public class DefaultCRLStoreUpdaterParametersBuilder implements CRLStoreUpdaterParametersBuilder
{
    private final PKISecurityServices securityServices;
    private final CRLDownloader crlDownloader;
    private final CRLStoreMaintainer crlStoreMaintainer;

    public DefaultCRLStoreUpdaterParametersBuilder(PKISecurityServices securityServices,
            CRLDownloader crlDownloader, CRLStoreMaintainer crlStoreMaintainer)
    {
        Check.notNull(securityServices, "securityServices");
        Check.notNull(crlDownloader, "crlDownloader");
        Check.notNull(crlStoreMaintainer, "crlStoreMaintainer");

        this.securityServices = securityServices;
        this.crlDownloader = crlDownloader;
        this.crlStoreMaintainer = crlStoreMaintainer;
    }

    @Override
    public CRLStoreUpdaterParameters createCRLStoreUpdaterParameters() {
        return new CRLStoreUpdaterParameters(securityServices, crlDownloader, crlStoreMaintainer);
    }
}
