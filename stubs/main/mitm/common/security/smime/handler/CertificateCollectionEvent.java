// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.smime.handler;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;

/**
 * Receives the certificates that a message carries (for example in its signatures).
 */
public interface CertificateCollectionEvent
{
    void certificatesEvent(Collection<? extends X509Certificate> certificates)
    throws CertificateException;
}
