/*
 * Supplies an EncryptionCertificateSelector that MainModule.provideEncryptionCertificateSelector
 * derives from a PKISecurityServicesFactory. The same dependency type also feeds the
 * CRLStoreUpdaterParametersBuilder factory in this package. The provider is resolved on each get()
 * call, and nothing is cached here.
 */
package com.calvoria.android.application.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.PKISecurityServicesFactory;
import mitm.common.security.smime.selector.EncryptionCertificateSelector;

public final class MainModule_ProvideEncryptionCertificateSelectorFactory implements Factory<EncryptionCertificateSelector> {
  private final MainModule module;

  private final Provider<PKISecurityServicesFactory> securityServicesFactoryProvider;

  public MainModule_ProvideEncryptionCertificateSelectorFactory(MainModule module,
      Provider<PKISecurityServicesFactory> securityServicesFactoryProvider) {
    this.module = module;
    this.securityServicesFactoryProvider = securityServicesFactoryProvider;
  }

  @Override
  public EncryptionCertificateSelector get() {
    return provideEncryptionCertificateSelector(module, securityServicesFactoryProvider.get());
  }

  public static MainModule_ProvideEncryptionCertificateSelectorFactory create(MainModule module,
      Provider<PKISecurityServicesFactory> securityServicesFactoryProvider) {
    return new MainModule_ProvideEncryptionCertificateSelectorFactory(module, securityServicesFactoryProvider);
  }

  public static EncryptionCertificateSelector provideEncryptionCertificateSelector(MainModule module,
      PKISecurityServicesFactory securityServicesFactory) {
    // A null selector from the module is rejected here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideEncryptionCertificateSelector(securityServicesFactory));
  }
}
