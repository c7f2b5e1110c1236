// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certpath;

import java.security.cert.CertStoreException;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import mitm.common.security.certstore.X509CertStoreExt;
import mitm.common.util.Check;

/**
 * Makes a trust anchor of every certificate in a (root) certificate store. The anchors are read
 * again when refresh() was called or when they are older than the update interval.
 */
public class CertStoreTrustAnchorBuilder implements TrustAnchorBuilder
{
    private final static Logger logger = LoggerFactory.getLogger(CertStoreTrustAnchorBuilder.class);

    private final X509CertStoreExt certStore;

    /*
     * Milliseconds after which the anchors are read again.
     */
    private final long updateInterval;

    private Set<TrustAnchor> trustAnchors;

    private long lastUpdated;

    public CertStoreTrustAnchorBuilder(X509CertStoreExt certStore, long updateInterval)
    {
        Check.notNull(certStore, "certStore");

        this.certStore = certStore;
        this.updateInterval = updateInterval;
    }

    @Override
    public synchronized Set<TrustAnchor> getTrustAnchors()
    throws CertStoreException
    {
        if (trustAnchors == null || System.currentTimeMillis() - lastUpdated > updateInterval)
        {
            Set<TrustAnchor> anchors = new HashSet<>();

            for (X509Certificate certificate : certStore.getCertificates(null)) {
                anchors.add(new TrustAnchor(certificate, null));
            }

            logger.debug("{} trust anchors read.", anchors.size());

            trustAnchors = Collections.unmodifiableSet(anchors);
            lastUpdated = System.currentTimeMillis();
        }

        return trustAnchors;
    }

    @Override
    public synchronized void refresh() {
        trustAnchors = null;
    }
}
