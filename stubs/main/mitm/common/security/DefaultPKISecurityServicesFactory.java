// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security;

import mitm.common.security.certificate.validator.PKITrustCheckCertificateValidatorFactory;
import mitm.common.security.certpath.CertificatePathBuilderFactory;
import mitm.common.security.certpath.TrustAnchorBuilder;
import mitm.common.security.certstore.X509CertStoreExt;
import mitm.common.security.crl.CRLPathBuilderFactory;
import mitm.common.security.crl.RevocationChecker;
import mitm.common.security.crlstore.X509CRLStoreExt;
import mitm.common.security.crypto.Encryptor;
import mitm.common.util.Check;

/**
 * PKISecurityServicesFactory that hands out the services it was built with. Every call returns a
 * new PKISecurityServices over the same (shared) stores and builders.
 */
public class DefaultPKISecurityServicesFactory implements PKISecurityServicesFactory
{
    private final KeyAndCertStore keyAndCertStore;
    private final X509CertStoreExt rootStore;
    private final X509CRLStoreExt crlStore;
    private final TrustAnchorBuilder trustAnchorBuilder;
    private final RevocationChecker revocationChecker;
    private final Encryptor encryptor;
    private final CertificatePathBuilderFactory certificatePathBuilderFactory;
    private final CRLPathBuilderFactory crlPathBuilderFactory;
    private final PKITrustCheckCertificateValidatorFactory certificateValidatorFactory;

    public DefaultPKISecurityServicesFactory(KeyAndCertStore keyAndCertStore, X509CertStoreExt rootStore,
            X509CRLStoreExt crlStore, TrustAnchorBuilder trustAnchorBuilder, RevocationChecker revocationChecker,
            Encryptor encryptor, CertificatePathBuilderFactory certificatePathBuilderFactory,
            CRLPathBuilderFactory crlPathBuilderFactory,
            PKITrustCheckCertificateValidatorFactory certificateValidatorFactory)
    {
        Check.notNull(keyAndCertStore, "keyAndCertStore");
        Check.notNull(rootStore, "rootStore");
        Check.notNull(crlStore, "crlStore");
        Check.notNull(trustAnchorBuilder, "trustAnchorBuilder");
        Check.notNull(revocationChecker, "revocationChecker");
        Check.notNull(encryptor, "encryptor");
        Check.notNull(certificatePathBuilderFactory, "certificatePathBuilderFactory");
        Check.notNull(crlPathBuilderFactory, "crlPathBuilderFactory");
        Check.notNull(certificateValidatorFactory, "certificateValidatorFactory");

        this.keyAndCertStore = keyAndCertStore;
        this.rootStore = rootStore;
        this.crlStore = crlStore;
        this.trustAnchorBuilder = trustAnchorBuilder;
        this.revocationChecker = revocationChecker;
        this.encryptor = encryptor;
        this.certificatePathBuilderFactory = certificatePathBuilderFactory;
        this.crlPathBuilderFactory = crlPathBuilderFactory;
        this.certificateValidatorFactory = certificateValidatorFactory;
    }

    @Override
    public PKISecurityServices createPKISecurityServices()
    {
        return new PKISecurityServices()
        {
            @Override
            public KeyAndCertStore getKeyAndCertStore() {
                return keyAndCertStore;
            }

            @Override
            public X509CertStoreExt getRootStore() {
                return rootStore;
            }

            @Override
            public X509CRLStoreExt getCRLStore() {
                return crlStore;
            }

            @Override
            public TrustAnchorBuilder getTrustAnchorBuilder() {
                return trustAnchorBuilder;
            }

            @Override
            public RevocationChecker getRevocationChecker() {
                return revocationChecker;
            }

            @Override
            public Encryptor getEncryptor() {
                return encryptor;
            }

            @Override
            public CertificatePathBuilderFactory getCertificatePathBuilderFactory() {
                return certificatePathBuilderFactory;
            }

            @Override
            public CRLPathBuilderFactory getCRLPathBuilderFactory() {
                return crlPathBuilderFactory;
            }

            @Override
            public PKITrustCheckCertificateValidatorFactory getPKITrustCheckCertificateValidatorFactory() {
                return certificateValidatorFactory;
            }
        };
    }
}
