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

/**
 * The stores and builders that the S/MIME and CRL code needs, handed around as one object.
 */
public interface PKISecurityServices
{
    /**
     * The personal certificates together with their private keys.
     */
    KeyAndCertStore getKeyAndCertStore();

    /**
     * The store with the trusted root certificates.
     */
    X509CertStoreExt getRootStore();

    X509CRLStoreExt getCRLStore();

    TrustAnchorBuilder getTrustAnchorBuilder();

    RevocationChecker getRevocationChecker();

    Encryptor getEncryptor();

    CertificatePathBuilderFactory getCertificatePathBuilderFactory();

    CRLPathBuilderFactory getCRLPathBuilderFactory();

    PKITrustCheckCertificateValidatorFactory getPKITrustCheckCertificateValidatorFactory();
}
