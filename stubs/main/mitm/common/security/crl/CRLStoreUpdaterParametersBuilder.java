// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crl;

import mitm.common.security.crlstore.CRLStoreException;

/**
 * Creates the parameters of a CRLStoreUpdater.
 */
public interface CRLStoreUpdaterParametersBuilder
{
    CRLStoreUpdaterParameters createCRLStoreUpdaterParameters()
    throws CRLStoreException;
}
