// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security;

/**
 * Told of every key and certificate while a key store is imported.
 */
public interface KeyAndCertificateEvent
{
    /**
     * Returns true to stop the import.
     */
    boolean event(KeyAndCertificate keyAndCertificate);
}
