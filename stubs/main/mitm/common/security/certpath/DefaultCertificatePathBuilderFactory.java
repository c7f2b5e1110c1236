// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certpath;

import java.security.GeneralSecurityException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Set;

import mitm.common.security.SecurityFactoryFactory;
import mitm.common.security.certstore.X509CertStoreExt;
import mitm.common.security.certstore.jce.X509CertStoreParameters;
import mitm.common.security.certstore.jce.X509CertStoreProvider;
import mitm.common.util.Check;

/**
 * Builds paths with the JCE's PKIX CertPathBuilder, from the anchors of a TrustAnchorBuilder,
 * taking the intermediate certificates from a certificate store.
 */
public class DefaultCertificatePathBuilderFactory implements CertificatePathBuilderFactory
{
    private final TrustAnchorBuilder trustAnchorBuilder;
    private final X509CertStoreExt certStore;

    public DefaultCertificatePathBuilderFactory(TrustAnchorBuilder trustAnchorBuilder, X509CertStoreExt certStore)
    {
        Check.notNull(trustAnchorBuilder, "trustAnchorBuilder");
        Check.notNull(certStore, "certStore");

        this.trustAnchorBuilder = trustAnchorBuilder;
        this.certStore = certStore;
    }

    @Override
    public CertificatePathBuilder createCertificatePathBuilder()
    {
        return new CertificatePathBuilder()
        {
            @Override
            public PKIXCertPathBuilderResult buildPath(X509Certificate certificate)
            throws CertPathBuilderException
            {
                X509CertSelector selector = new X509CertSelector();

                selector.setCertificate(certificate);

                return buildPath(selector);
            }

            @Override
            public PKIXCertPathBuilderResult buildPath(X509CertSelector targetConstraints)
            throws CertPathBuilderException
            {
                Check.notNull(targetConstraints, "targetConstraints");

                try {
                    Set<TrustAnchor> trustAnchors = trustAnchorBuilder.getTrustAnchors();

                    // PKIX does not build a path to a self-signed target, so a target that is a
                    // trust anchor itself is handled here.
                    for (TrustAnchor trustAnchor : trustAnchors)
                    {
                        X509Certificate trustedCert = trustAnchor.getTrustedCert();

                        if (trustedCert != null && targetConstraints.match(trustedCert))
                        {
                            return new PKIXCertPathBuilderResult(SecurityFactoryFactory.getSecurityFactory().
                                    createCertificateFactory("X.509").generateCertPath(
                                            Collections.<X509Certificate>emptyList()),
                                    trustAnchor, null, trustedCert.getPublicKey());
                        }
                    }

                    if (trustAnchors.isEmpty()) {
                        throw new CertPathBuilderException("There are no trusted roots.");
                    }

                    PKIXBuilderParameters parameters = new PKIXBuilderParameters(trustAnchors, targetConstraints);

                    // Revocation is checked by a RevocationChecker against the stored CRLs.
                    parameters.setRevocationEnabled(false);
                    parameters.addCertStore(new StoreCertStore(certStore));

                    return (PKIXCertPathBuilderResult) CertPathBuilder.getInstance("PKIX").build(parameters);
                }
                catch (CertPathBuilderException e) {
                    throw e;
                }
                catch (GeneralSecurityException e) {
                    throw new CertPathBuilderException(e);
                }
            }
        };
    }

    /*
     * A CertStore over the certificate store, without registering a provider.
     */
    private static class StoreCertStore extends CertStore
    {
        StoreCertStore(X509CertStoreExt certStore)
        throws GeneralSecurityException
        {
            this(new X509CertStoreParameters(certStore));
        }

        private StoreCertStore(X509CertStoreParameters parameters)
        throws GeneralSecurityException
        {
            super(new X509CertStoreProvider(parameters), null, "X509CertStoreExt", parameters);
        }
    }
}
