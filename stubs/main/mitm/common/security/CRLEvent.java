// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security;

import java.security.cert.CRL;

/**
 * Told of every CRL while a batch of CRLs is handled.
 */
public interface CRLEvent
{
    /**
     * Returns true to stop the batch.
     */
    boolean event(CRL crl);
}
