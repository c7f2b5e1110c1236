/*
 * Supplies the PKITrustCheckCertificateValidatorFactory by handing a certificate path builder
 * factory, a revocation checker and a CTL manager to MainModule. Every get() resolves the three
 * providers in that order and delegates to the static helper, which rejects a null result. The
 * type it yields is an input of MainModule_ProvidePKISecurityServicesFactoryFactory and
 * MainModule_ProvidePersonalCertificateManagerFactory, which therefore depend on these three
 * inputs indirectly.
 */
package com.calvoria.android.application.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.certificate.validator.PKITrustCheckCertificateValidatorFactory;
import mitm.common.security.certpath.CertificatePathBuilderFactory;
import mitm.common.security.crl.RevocationChecker;
import mitm.common.security.ctl.CTLManager;

public final class MainModule_ProvidePKITrustCheckCertificateValidatorFactoryFactory implements Factory<PKITrustCheckCertificateValidatorFactory> {
  private final MainModule module;

  private final Provider<CertificatePathBuilderFactory> certificatePathBuilderFactoryProvider;

  /**
   * Revocation checker. MainModule_ProvideRevocationCheckerFactory yields this type from a CRL
   * store.
   */
  private final Provider<RevocationChecker> revocationCheckerProvider;

  private final Provider<CTLManager> ctlManagerProvider;

  public MainModule_ProvidePKITrustCheckCertificateValidatorFactoryFactory(
      MainModule module,
      Provider<CertificatePathBuilderFactory> certificatePathBuilderFactoryProvider,
      Provider<RevocationChecker> revocationCheckerProvider,
      Provider<CTLManager> ctlManagerProvider) {
    this.module = module;
    this.certificatePathBuilderFactoryProvider = certificatePathBuilderFactoryProvider;
    this.revocationCheckerProvider = revocationCheckerProvider;
    this.ctlManagerProvider = ctlManagerProvider;
  }

  /**
   * No caching: each call runs the module method again with freshly resolved dependencies.
   */
  @Override
  public PKITrustCheckCertificateValidatorFactory get() {
    return providePKITrustCheckCertificateValidatorFactory(
        module,
        certificatePathBuilderFactoryProvider.get(),
        revocationCheckerProvider.get(),
        ctlManagerProvider.get());
  }

  public static MainModule_ProvidePKITrustCheckCertificateValidatorFactoryFactory create(
      MainModule module,
      Provider<CertificatePathBuilderFactory> certificatePathBuilderFactoryProvider,
      Provider<RevocationChecker> revocationCheckerProvider,
      Provider<CTLManager> ctlManagerProvider) {
    return new MainModule_ProvidePKITrustCheckCertificateValidatorFactoryFactory(
        module,
        certificatePathBuilderFactoryProvider,
        revocationCheckerProvider,
        ctlManagerProvider);
  }

  /**
   * Throws NullPointerException if the module returns null.
   */
  public static PKITrustCheckCertificateValidatorFactory providePKITrustCheckCertificateValidatorFactory(
      MainModule module,
      CertificatePathBuilderFactory certificatePathBuilderFactory,
      RevocationChecker revocationChecker,
      CTLManager ctlManager) {
    return Preconditions.checkNotNullFromProvides(
        module.providePKITrustCheckCertificateValidatorFactory(
            certificatePathBuilderFactory,
            revocationChecker,
            ctlManager));
  }
}
