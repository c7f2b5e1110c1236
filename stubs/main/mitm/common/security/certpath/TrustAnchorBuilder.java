// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certpath;

import java.security.cert.CertStoreException;
import java.security.cert.TrustAnchor;
import java.util.Set;

/**
 * Gives the trust anchors that certificate paths must end at.
 */
public interface TrustAnchorBuilder
{
    Set<TrustAnchor> getTrustAnchors()
    throws CertStoreException;

    /**
     * Makes the next getTrustAnchors read the anchors again (for example after the roots changed).
     */
    void refresh();
}
