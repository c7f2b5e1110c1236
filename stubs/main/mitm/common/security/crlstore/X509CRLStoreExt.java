// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crlstore;

import java.security.cert.CRLSelector;
import java.security.cert.X509CRL;
import java.util.Collection;

import mitm.common.util.CloseableIterator;

/**
 * A persistent store of X.509 CRLs.
 */
public interface X509CRLStoreExt
{
    /**
     * Adds the CRL. A CRL that is already in the store (same thumbprint) is not added again.
     */
    void addCRL(X509CRL crl)
    throws CRLStoreException;

    /**
     * True if a CRL with the same thumbprint is stored.
     */
    boolean contains(X509CRL crl)
    throws CRLStoreException;

    /**
     * Returns the CRL with the given thumbprint or null if there is none.
     */
    X509CRL getCRL(String thumbprint)
    throws CRLStoreException;

    /**
     * Returns all CRLs that match the selector (all CRLs if the selector is null).
     */
    Collection<X509CRL> getCRLs(CRLSelector crlSelector)
    throws CRLStoreException;

    /**
     * Iterates the CRLs that match the selector (all CRLs if the selector is null).
     */
    CloseableIterator<X509CRL> getCRLIterator(CRLSelector crlSelector)
    throws CRLStoreException;

    /**
     * Iterates the entries whose CRL matches the selector (all entries if null), paged by firstResult
     * and maxResults when they are not null.
     */
    CloseableIterator<? extends X509CRLStoreEntry> getCRLStoreIterator(CRLSelector crlSelector,
            Integer firstResult, Integer maxResults)
    throws CRLStoreException;

    /**
     * Removes the entry and its CRL.
     */
    void remove(X509CRLStoreEntry entry)
    throws CRLStoreException;
}
