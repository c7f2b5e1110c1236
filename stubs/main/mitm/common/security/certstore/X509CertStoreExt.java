// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certstore;

import java.security.cert.CertSelector;
import java.security.cert.CertStoreException;
import java.security.cert.X509Certificate;
import java.util.Collection;

import mitm.common.util.CloseableIterator;

/**
 * A persistent store of X.509 certificates. firstResult and maxResults page the result when they
 * are not null.
 */
public interface X509CertStoreExt
{
    CloseableIterator<? extends X509CertStoreEntry> getByEmail(String email, Expired expired,
            MissingKeyAlias missingKeyAlias, Integer firstResult, Integer maxResults)
    throws CertStoreException;

    CloseableIterator<? extends X509CertStoreEntry> searchBySubject(String subject, Expired expired,
            MissingKeyAlias missingKeyAlias, Integer firstResult, Integer maxResults)
    throws CertStoreException;

    /**
     * Returns the entry with the given thumbprint or null if there is none.
     */
    X509CertStoreEntry getByThumbprint(String thumbprint)
    throws CertStoreException;

    /**
     * Returns the entry of the certificate or null if it is not stored.
     */
    X509CertStoreEntry getByCertificate(X509Certificate certificate)
    throws CertStoreException;

    boolean contains(X509Certificate certificate)
    throws CertStoreException;

    int size()
    throws CertStoreException;

    /**
     * Adds the certificate with the alias of its private key (null if there is no key).
     */
    X509CertStoreEntry addCertificate(X509Certificate certificate, String keyAlias)
    throws CertStoreException;

    X509CertStoreEntry addCertificate(X509Certificate certificate)
    throws CertStoreException, CertificateAlreadyExistsException;

    void removeCertificate(X509Certificate certificate)
    throws CertStoreException;

    void removeAllEntries()
    throws CertStoreException;

    /**
     * Writes the changed fields of the entry (for example the key alias) back to the store.
     */
    void update(X509CertStoreEntry entry)
    throws CertStoreException;

    /**
     * Iterates the entries whose certificate matches the selector (all entries if it is null).
     */
    CloseableIterator<? extends X509CertStoreEntry> getCertStoreIterator(CertSelector certSelector,
            MissingKeyAlias missingKeyAlias, Integer firstResult, Integer maxResults)
    throws CertStoreException;

    Collection<X509Certificate> getCertificates(CertSelector certSelector)
    throws CertStoreException;

    CloseableIterator<X509Certificate> getCertificateIterator(CertSelector certSelector)
    throws CertStoreException;

    /**
     * Sets the listener that is told of every change, null for none.
     */
    void setStoreEventListener(X509StoreEventListener eventListener);
}
