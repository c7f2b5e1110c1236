// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crl;

import mitm.common.security.crlstore.CRLStoreException;

/**
 * Brings the CRL store up to date from the distribution points of the stored certificates.
 */
public interface CRLStoreUpdater
{
    /**
     * event may be null.
     */
    void update(CRLStoreUpdaterEvent event)
    throws CRLStoreException;
}
