// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crl;

import mitm.common.security.PKISecurityServices;
import mitm.common.util.Check;

/**
 * What a CRLStoreUpdater works with: the certificate stores (of the services) whose distribution
 * points are read, the downloader and the maintainer that stores the CRLs.
 */
public class CRLStoreUpdaterParameters
{
    private final PKISecurityServices securityServices;
    private final CRLDownloader crlDownloader;
    private final CRLStoreMaintainer crlStoreMaintainer;

    public CRLStoreUpdaterParameters(PKISecurityServices securityServices, CRLDownloader crlDownloader,
            CRLStoreMaintainer crlStoreMaintainer)
    {
        Check.notNull(securityServices, "securityServices");
        Check.notNull(crlDownloader, "crlDownloader");
        Check.notNull(crlStoreMaintainer, "crlStoreMaintainer");

        this.securityServices = securityServices;
        this.crlDownloader = crlDownloader;
        this.crlStoreMaintainer = crlStoreMaintainer;
    }

    public PKISecurityServices getSecurityServices() {
        return securityServices;
    }

    public CRLDownloader getCRLDownloader() {
        return crlDownloader;
    }

    public CRLStoreMaintainer getCRLStoreMaintainer() {
        return crlStoreMaintainer;
    }
}
