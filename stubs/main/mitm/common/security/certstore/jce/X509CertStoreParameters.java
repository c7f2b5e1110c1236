// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certstore.jce;

import java.security.cert.CertStoreParameters;

import mitm.common.security.certstore.X509CertStoreExt;
import mitm.common.util.Check;

/**
 * The store that a "DatabaseCertStore" CertStore (X509CertStoreProvider) reads from.
 */
public class X509CertStoreParameters implements CertStoreParameters
{
    private final X509CertStoreExt certStore;

    public X509CertStoreParameters(X509CertStoreExt certStore)
    {
        Check.notNull(certStore, "certStore");

        this.certStore = certStore;
    }

    public X509CertStoreExt getCertStore() {
        return certStore;
    }

    @Override
    public Object clone()
    {
        // The store is shared, so a shallow copy is enough.
        return new X509CertStoreParameters(certStore);
    }
}
