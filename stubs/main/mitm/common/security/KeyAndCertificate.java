// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * A certificate with its private key. The key is null when there is none.
 */
public interface KeyAndCertificate
{
    PrivateKey getPrivateKey();

    X509Certificate getCertificate();
}
