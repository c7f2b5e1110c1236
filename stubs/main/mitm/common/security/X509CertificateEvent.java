// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security;

import java.security.cert.X509Certificate;

/**
 * Told of every certificate while a batch of certificates is handled.
 */
public interface X509CertificateEvent
{
    /**
     * Returns true to stop the batch.
     */
    boolean event(X509Certificate certificate);
}
