// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crl;

import java.net.URI;

/**
 * Told of the progress of a CRL update. Every method returns true to stop the update.
 */
public interface CRLStoreUpdaterEvent
{
    /**
     * A distribution point was found and is about to be added to the URIs to download.
     */
    boolean beforeAddURI(URI uri);

    boolean addURI(URI uri);

    /**
     * The download from the URI starts.
     */
    boolean downloadingCRL(URI uri);

    /**
     * The CRLs of the URI were downloaded and stored.
     */
    boolean downloadedCRL(URI uri);
}
