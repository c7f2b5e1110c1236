// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crl;

import java.io.IOException;
import java.net.URI;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.util.Collection;

/**
 * Downloads CRLs for the URIs of one kind (scheme).
 */
public interface CRLDownloadHandler
{
    /**
     * True if this handler downloads from the URI (and is enabled).
     */
    boolean canHandle(URI uri);

    Collection<? extends CRL> downloadCRLs(URI uri)
    throws IOException, CRLException;
}
