/*
 * Supplies the PKISecurityServicesFactory by handing MainModule a key and certificate store, root
 * and CRL stores, a trust anchor builder, a revocation checker, an encryptor, two path builder
 * factories and a certificate validator factory. Each get() resolves all nine providers and
 * forwards the values positionally to the static helper, which passes them in the same order to
 * the module method and rejects a null result. Because the whole chain is positional, the
 * parameter order of the constructor, create, get and the helper must stay aligned. Two arguments
 * share types, so a swap between them would still compile.
 */
package com.calvoria.android.application.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.KeyAndCertStore;
import mitm.common.security.PKISecurityServicesFactory;
import mitm.common.security.certificate.validator.PKITrustCheckCertificateValidatorFactory;
import mitm.common.security.certpath.CertificatePathBuilderFactory;
import mitm.common.security.certpath.TrustAnchorBuilder;
import mitm.common.security.certstore.X509CertStoreExt;
import mitm.common.security.crl.CRLPathBuilderFactory;
import mitm.common.security.crl.RevocationChecker;
import mitm.common.security.crlstore.X509CRLStoreExt;
import mitm.common.security.crypto.Encryptor;

public final class MainModule_ProvidePKISecurityServicesFactoryFactory implements Factory<PKISecurityServicesFactory> {
  private final MainModule module;

  private final Provider<KeyAndCertStore> keyAndCertStoreProvider;

  /**
   * Source of the rootStore argument. MainModule_ProvideRootStoreFactory is a factory in this
   * package that yields this type, built from a ConnectionSource.
   */
  private final Provider<X509CertStoreExt> rootStoreProvider;

  /**
   * CRL store. The revocation checker resolved alongside it is also built from an X509CRLStoreExt
   * (see MainModule_ProvideRevocationCheckerFactory), so both may refer to one store when that
   * provider is scoped.
   */
  private final Provider<X509CRLStoreExt> crlStoreProvider;

  private final Provider<TrustAnchorBuilder> trustAnchorBuilderProvider;

  private final Provider<RevocationChecker> revocationCheckerProvider;

  private final Provider<Encryptor> encryptorProvider;

  private final Provider<CertificatePathBuilderFactory> certificatePathBuilderFactoryProvider;

  private final Provider<CRLPathBuilderFactory> crlPathBuilderFactoryProvider;

  /**
   * The validator factory is itself built from a CertificatePathBuilderFactory and a
   * RevocationChecker, the same two types this factory also receives directly.
   */
  private final Provider<PKITrustCheckCertificateValidatorFactory> certificateValidatorFactoryProvider;

  public MainModule_ProvidePKISecurityServicesFactoryFactory(
      MainModule module,
      Provider<KeyAndCertStore> keyAndCertStoreProvider,
      Provider<X509CertStoreExt> rootStoreProvider,
      Provider<X509CRLStoreExt> crlStoreProvider,
      Provider<TrustAnchorBuilder> trustAnchorBuilderProvider,
      Provider<RevocationChecker> revocationCheckerProvider,
      Provider<Encryptor> encryptorProvider,
      Provider<CertificatePathBuilderFactory> certificatePathBuilderFactoryProvider,
      Provider<CRLPathBuilderFactory> crlPathBuilderFactoryProvider,
      Provider<PKITrustCheckCertificateValidatorFactory> certificateValidatorFactoryProvider) {
    this.module = module;
    this.keyAndCertStoreProvider = keyAndCertStoreProvider;
    this.rootStoreProvider = rootStoreProvider;
    this.crlStoreProvider = crlStoreProvider;
    this.trustAnchorBuilderProvider = trustAnchorBuilderProvider;
    this.revocationCheckerProvider = revocationCheckerProvider;
    this.encryptorProvider = encryptorProvider;
    this.certificatePathBuilderFactoryProvider = certificatePathBuilderFactoryProvider;
    this.crlPathBuilderFactoryProvider = crlPathBuilderFactoryProvider;
    this.certificateValidatorFactoryProvider = certificateValidatorFactoryProvider;
  }

  /**
   * Calls each provider's get() in declaration order on every invocation. If one provider throws,
   * later providers are not queried and no services factory is built.
   */
  @Override
  public PKISecurityServicesFactory get() {
    return providePKISecurityServicesFactory(
        module,
        keyAndCertStoreProvider.get(),
        rootStoreProvider.get(),
        crlStoreProvider.get(),
        trustAnchorBuilderProvider.get(),
        revocationCheckerProvider.get(),
        encryptorProvider.get(),
        certificatePathBuilderFactoryProvider.get(),
        crlPathBuilderFactoryProvider.get(),
        certificateValidatorFactoryProvider.get());
  }

  /**
   * Static construction entry taking the module and nine providers. It resolves none of them, so
   * dependency work happens only when get() runs.
   */
  public static MainModule_ProvidePKISecurityServicesFactoryFactory create(
      MainModule module,
      Provider<KeyAndCertStore> keyAndCertStoreProvider,
      Provider<X509CertStoreExt> rootStoreProvider,
      Provider<X509CRLStoreExt> crlStoreProvider,
      Provider<TrustAnchorBuilder> trustAnchorBuilderProvider,
      Provider<RevocationChecker> revocationCheckerProvider,
      Provider<Encryptor> encryptorProvider,
      Provider<CertificatePathBuilderFactory> certificatePathBuilderFactoryProvider,
      Provider<CRLPathBuilderFactory> crlPathBuilderFactoryProvider,
      Provider<PKITrustCheckCertificateValidatorFactory> certificateValidatorFactoryProvider) {
    return new MainModule_ProvidePKISecurityServicesFactoryFactory(
        module,
        keyAndCertStoreProvider,
        rootStoreProvider,
        crlStoreProvider,
        trustAnchorBuilderProvider,
        revocationCheckerProvider,
        encryptorProvider,
        certificatePathBuilderFactoryProvider,
        crlPathBuilderFactoryProvider,
        certificateValidatorFactoryProvider);
  }

  /**
   * Passes the nine dependencies through in the same order as the module method's parameters and
   * throws NullPointerException on a null return.
   */
  public static PKISecurityServicesFactory providePKISecurityServicesFactory(
      MainModule module,
      KeyAndCertStore keyAndCertStore,
      X509CertStoreExt rootStore,
      X509CRLStoreExt crlStore,
      TrustAnchorBuilder trustAnchorBuilder,
      RevocationChecker revocationChecker,
      Encryptor encryptor,
      CertificatePathBuilderFactory certificatePathBuilderFactory,
      CRLPathBuilderFactory crlPathBuilderFactory,
      PKITrustCheckCertificateValidatorFactory certificateValidatorFactory) {
    return Preconditions.checkNotNullFromProvides(
        module.providePKISecurityServicesFactory(
            keyAndCertStore,
            rootStore,
            crlStore,
            trustAnchorBuilder,
            revocationChecker,
            encryptor,
            certificatePathBuilderFactory,
            crlPathBuilderFactory,
            certificateValidatorFactory));
  }
}
