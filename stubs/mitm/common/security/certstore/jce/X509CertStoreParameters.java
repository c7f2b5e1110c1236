// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certstore.jce;

import java.security.cert.CertStoreParameters;

import mitm.common.security.certstore.X509CertStoreExt;
import mitm.common.security.crlstore.X509CRLStoreExt;
import mitm.common.util.Check;

/**
 * The stores that a "DatabaseCertStore" CertStore (X509CertStoreProvider) reads from.
 */
public class X509CertStoreParameters implements CertStoreParameters
{
    private final X509CertStoreExt certStore;

    /*
     * Optional, without it the CertStore has no CRLs.
     */
    private final X509CRLStoreExt crlStore;

    public X509CertStoreParameters(X509CertStoreExt certStore) {
        this(certStore, null);
    }

    public X509CertStoreParameters(X509CertStoreExt certStore, X509CRLStoreExt crlStore)
    {
        Check.notNull(certStore, "certStore");

        this.certStore = certStore;
        this.crlStore = crlStore;
    }

    public X509CertStoreExt getCertStore() {
        return certStore;
    }

    public X509CRLStoreExt getCRLStore() {
        return crlStore;
    }

    @Override
    public Object clone()
    {
        // The stores are shared, so a shallow copy is enough.
        return new X509CertStoreParameters(certStore, crlStore);
    }
}
