// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crl;

import java.io.IOException;
import java.net.URI;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import com.calvoria.android.common.security.crl.HTTPCRLDownloadHandler;
import com.calvoria.android.common.security.crl.LDAPCRLDownloadHandler;

import mitm.common.util.Check;

/**
 * Hands each URI to the first handler that can download it: the app's HTTPCRLDownloadHandler
 * (http and https) or LDAPCRLDownloadHandler (ldap), each as far as the parameters enable it.
 */
public class CRLDownloaderImpl implements CRLDownloader
{
    private final List<CRLDownloadHandler> handlers;

    public CRLDownloaderImpl(ScheduledExecutorService executorService, CRLDownloadParameters downloadParameters)
    {
        Check.notNull(downloadParameters, "downloadParameters");

        this.handlers = Arrays.asList(new HTTPCRLDownloadHandler(executorService, downloadParameters),
                new LDAPCRLDownloadHandler(downloadParameters));
    }

    @Override
    public Collection<? extends CRL> downloadCRLs(URI uri)
    throws IOException, CRLException
    {
        Check.notNull(uri, "uri");

        for (CRLDownloadHandler handler : handlers)
        {
            if (handler.canHandle(uri)) {
                return handler.downloadCRLs(uri);
            }
        }

        throw new IOException("No enabled CRL download handler for " + uri);
    }
}
