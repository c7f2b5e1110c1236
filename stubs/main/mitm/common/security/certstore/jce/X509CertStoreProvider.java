// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certstore.jce;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.CRL;
import java.security.cert.CRLSelector;
import java.security.cert.CertSelector;
import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.security.cert.CertStoreSpi;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.Collections;

import mitm.common.security.certstore.X509CertStoreExt;

/**
 * CertStore SPI over an X509CertStoreExt, so the store can be handed to the JCE, for example to a
 * PKIX CertPathBuilder. Created with X509CertStoreParameters. It holds certificates only.
 */
public class X509CertStoreProvider extends CertStoreSpi
{
    private final X509CertStoreExt certStore;

    public X509CertStoreProvider(CertStoreParameters params)
    throws InvalidAlgorithmParameterException
    {
        super(params);

        if (!(params instanceof X509CertStoreParameters)) {
            throw new InvalidAlgorithmParameterException("params is-not-a X509CertStoreParameters.");
        }

        this.certStore = ((X509CertStoreParameters) params).getCertStore();
    }

    @Override
    public Collection<? extends Certificate> engineGetCertificates(CertSelector selector)
    throws CertStoreException
    {
        return certStore.getCertificates(selector);
    }

    @Override
    public Collection<? extends CRL> engineGetCRLs(CRLSelector selector) {
        return Collections.emptyList();
    }
}
