// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crl;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import mitm.common.security.certificate.X509CertificateInspector;
import mitm.common.security.certstore.X509CertStoreExt;
import mitm.common.security.crlstore.CRLStoreException;
import mitm.common.util.Check;

/**
 * Collects the URIs of the CRL distribution points of all certificates in the key and certificate
 * store and in the root store, downloads the CRLs of each URI and adds them with the
 * CRLStoreMaintainer. A URI that fails to download is logged and skipped.
 */
public class CRLStoreUpdaterImpl implements CRLStoreUpdater
{
    private final static Logger logger = LoggerFactory.getLogger(CRLStoreUpdaterImpl.class);

    private final CRLStoreUpdaterParameters parameters;

    public CRLStoreUpdaterImpl(CRLStoreUpdaterParameters parameters)
    {
        Check.notNull(parameters, "parameters");

        this.parameters = parameters;
    }

    @Override
    public void update(CRLStoreUpdaterEvent event)
    throws CRLStoreException
    {
        Set<URI> uris = new LinkedHashSet<>();

        if (!collectURIs(parameters.getSecurityServices().getKeyAndCertStore(), uris, event) ||
            !collectURIs(parameters.getSecurityServices().getRootStore(), uris, event))
        {
            return;
        }

        for (URI uri : uris)
        {
            if (event != null && event.downloadingCRL(uri)) {
                return;
            }

            try {
                Collection<? extends CRL> crls = parameters.getCRLDownloader().downloadCRLs(uri);

                int added = parameters.getCRLStoreMaintainer().addCRLs(crls, null);

                logger.info("{} CRLs downloaded from {}, {} added.", crls.size(), uri, added);
            }
            catch (IOException | CRLException e)
            {
                logger.warn("CRLs of " + uri + " cannot be downloaded.", e);

                continue;
            }

            if (event != null && event.downloadedCRL(uri)) {
                return;
            }
        }
    }

    /*
     * Adds the distribution point URIs of the certificates of the store. Returns false if the event
     * stopped the update.
     */
    private boolean collectURIs(X509CertStoreExt certStore, Set<URI> uris, CRLStoreUpdaterEvent event)
    throws CRLStoreException
    {
        Collection<X509Certificate> certificates;

        try {
            certificates = certStore.getCertificates(null);
        }
        catch (CertStoreException e) {
            throw new CRLStoreException(e);
        }

        for (X509Certificate certificate : certificates)
        {
            Set<String> names;

            try {
                names = CRLDistributionPointsInspector.getURIDistributionPointNames(
                        new X509CertificateInspector(certificate).getCRLDistibutionPoints());
            }
            catch (CertificateParsingException | IOException | IllegalArgumentException e)
            {
                logger.warn("CRL distribution points of " + certificate.getSubjectX500Principal() +
                        " cannot be read.", e);

                continue;
            }

            for (String name : names)
            {
                URI uri;

                try {
                    uri = new URI(name.trim());
                }
                catch (URISyntaxException e)
                {
                    logger.warn("Invalid CRL distribution point: {}", name);

                    continue;
                }

                if (uris.contains(uri)) {
                    continue;
                }

                if (event != null && event.beforeAddURI(uri)) {
                    return false;
                }

                uris.add(uri);

                if (event != null && event.addURI(uri)) {
                    return false;
                }
            }
        }

        return true;
    }
}
