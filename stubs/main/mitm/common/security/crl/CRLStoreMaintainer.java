// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crl;

import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.util.Collection;

import mitm.common.security.CRLEvent;

/**
 * Adds CRLs to the CRL store.
 */
public interface CRLStoreMaintainer
{
    /**
     * Adds the X.509 CRLs that are not stored yet and returns how many were added. event (may be
     * null) is told of every CRL before it is handled and stops the batch by returning true.
     */
    int addCRLs(Collection<? extends CRL> crls, CRLEvent event)
    throws CRLException;
}
