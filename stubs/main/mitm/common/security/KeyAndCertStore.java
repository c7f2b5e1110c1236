// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security;

import java.security.KeyStoreException;
import java.security.cert.CertStoreException;

import mitm.common.security.certstore.X509CertStoreEntry;
import mitm.common.security.certstore.X509CertStoreExt;

/**
 * A certificate store whose entries can have a private key. The key alias of an entry names the
 * key in a KeyStore.
 */
public interface KeyAndCertStore extends X509CertStoreExt
{
    /**
     * Stores the certificate and, if there is one, the private key. A certificate that is already
     * stored gets the key.
     */
    void addKeyAndCertificate(KeyAndCertificate keyAndCertificate)
    throws CertStoreException, KeyStoreException;

    /**
     * Returns the certificate of the entry with its private key (null if the entry has no key), or
     * null if the entry is null.
     */
    KeyAndCertificate getKeyAndCertificate(X509CertStoreEntry entry)
    throws CertStoreException, KeyStoreException;

    /**
     * Brings the certificate store and the key store in line.
     */
    void sync(SyncMode syncMode)
    throws CertStoreException, KeyStoreException;
}
