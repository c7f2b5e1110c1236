// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crl;

import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLSelector;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import mitm.common.security.CRLEvent;
import mitm.common.security.crlstore.CRLStoreException;
import mitm.common.security.crlstore.X509CRLStoreEntry;
import mitm.common.security.crlstore.X509CRLStoreExt;
import mitm.common.util.Check;
import mitm.common.util.CloseableIteratorException;
import mitm.common.util.CloseableIteratorUtils;

/**
 * Adds every CRL that is not stored yet. A CRL whose issuer path can be built (a CRL of a trusted
 * issuer) replaces the stored CRLs of the same issuer that are older than it. An untrusted CRL is
 * stored too (the CRL list shows it as invalid) but replaces nothing, so it cannot push out a
 * trusted one.
 */
public class CRLStoreMaintainerImpl implements CRLStoreMaintainer
{
    private final static Logger logger = LoggerFactory.getLogger(CRLStoreMaintainerImpl.class);

    private final X509CRLStoreExt crlStore;
    private final CRLPathBuilderFactory pathBuilderFactory;

    public CRLStoreMaintainerImpl(X509CRLStoreExt crlStore, CRLPathBuilderFactory pathBuilderFactory)
    {
        Check.notNull(crlStore, "crlStore");
        Check.notNull(pathBuilderFactory, "pathBuilderFactory");

        this.crlStore = crlStore;
        this.pathBuilderFactory = pathBuilderFactory;
    }

    @Override
    public int addCRLs(Collection<? extends CRL> crls, CRLEvent event)
    throws CRLException
    {
        Check.notNull(crls, "crls");

        int added = 0;

        for (CRL crl : crls)
        {
            if (event != null && event.event(crl)) {
                break;
            }

            if (crl instanceof X509CRL && addCRL((X509CRL) crl)) {
                added++;
            }
        }

        return added;
    }

    private boolean addCRL(X509CRL crl)
    throws CRLException
    {
        try {
            if (crlStore.contains(crl)) {
                return false;
            }

            if (isTrusted(crl))
            {
                X509CRLSelector selector = new X509CRLSelector();

                selector.addIssuer(crl.getIssuerX500Principal());

                for (X509CRLStoreEntry entry : CloseableIteratorUtils.toList(crlStore.getCRLStoreIterator(
                        selector, null, null)))
                {
                    if (entry.getThisUpdate().before(crl.getThisUpdate()))
                    {
                        logger.debug("Replacing the CRL of {} of {}.", entry.getIssuerFriendly(), entry.getThisUpdate());

                        crlStore.remove(entry);
                    }
                }
            }

            crlStore.addCRL(crl);

            return true;
        }
        catch (CRLStoreException | CloseableIteratorException e) {
            throw new CRLException(e);
        }
    }

    private boolean isTrusted(X509CRL crl)
    {
        try {
            pathBuilderFactory.createCRLPathBuilder().buildPath(crl);

            return true;
        }
        catch (CertPathBuilderException e)
        {
            logger.info("The CRL of {} is not trusted: {}", crl.getIssuerX500Principal(), e.getMessage());

            return false;
        }
    }
}
