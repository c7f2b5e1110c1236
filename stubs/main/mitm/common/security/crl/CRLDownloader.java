// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crl;

import java.io.IOException;
import java.net.URI;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.util.Collection;

/**
 * Downloads the CRLs that a distribution point URI names.
 */
public interface CRLDownloader
{
    /**
     * Throws IOException if no (enabled) handler can download from the URI.
     */
    Collection<? extends CRL> downloadCRLs(URI uri)
    throws IOException, CRLException;
}
