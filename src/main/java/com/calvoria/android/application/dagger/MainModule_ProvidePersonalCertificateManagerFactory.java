/*
 * Supplies the PersonalCertificateManager by giving MainModule the account settings, the PKI
 * security services factory, the trust-check validator factory and the key and certificate store.
 * Each get() resolves these four providers in that order and forwards them to the static helper,
 * which rejects a null result. Several inputs overlap: the services factory is itself built from a
 * KeyAndCertStore and a PKITrustCheckCertificateValidatorFactory, the same two types passed here
 * directly. Whether the manager sees the very same store and validator factory as its services
 * factory depends on how those providers are scoped.
 */
package com.calvoria.android.application.dagger;

import com.calvoria.android.application.other.PersonalCertificateManager;
import com.calvoria.android.application.settings.AccountSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.KeyAndCertStore;
import mitm.common.security.PKISecurityServicesFactory;
import mitm.common.security.certificate.validator.PKITrustCheckCertificateValidatorFactory;

public final class MainModule_ProvidePersonalCertificateManagerFactory implements Factory<PersonalCertificateManager> {
  private final MainModule module;

  private final Provider<AccountSettings> accountSettingsProvider;

  private final Provider<PKISecurityServicesFactory> pkiSecurityServicesFactoryProvider;

  /**
   * This is the same validator factory type that the services factory receives from its own
   * provider.
   */
  private final Provider<PKITrustCheckCertificateValidatorFactory> trustCheckCertificateValidatorFactoryProvider;

  /**
   * This is the same store type that MainModule_ProvidePKISecurityServicesFactoryFactory takes as
   * its first dependency.
   */
  private final Provider<KeyAndCertStore> keyAndCertStoreProvider;

  public MainModule_ProvidePersonalCertificateManagerFactory(
      MainModule module,
      Provider<AccountSettings> accountSettingsProvider,
      Provider<PKISecurityServicesFactory> pkiSecurityServicesFactoryProvider,
      Provider<PKITrustCheckCertificateValidatorFactory> trustCheckCertificateValidatorFactoryProvider,
      Provider<KeyAndCertStore> keyAndCertStoreProvider) {
    this.module = module;
    this.accountSettingsProvider = accountSettingsProvider;
    this.pkiSecurityServicesFactoryProvider = pkiSecurityServicesFactoryProvider;
    this.trustCheckCertificateValidatorFactoryProvider = trustCheckCertificateValidatorFactoryProvider;
    this.keyAndCertStoreProvider = keyAndCertStoreProvider;
  }

  /**
   * If the services factory provider does not cache, resolving it in turn resolves its nine
   * dependencies. In that case this call does far more work than its four arguments suggest.
   */
  @Override
  public PersonalCertificateManager get() {
    return providePersonalCertificateManager(
        module,
        accountSettingsProvider.get(),
        pkiSecurityServicesFactoryProvider.get(),
        trustCheckCertificateValidatorFactoryProvider.get(),
        keyAndCertStoreProvider.get());
  }

  public static MainModule_ProvidePersonalCertificateManagerFactory create(
      MainModule module,
      Provider<AccountSettings> accountSettingsProvider,
      Provider<PKISecurityServicesFactory> pkiSecurityServicesFactoryProvider,
      Provider<PKITrustCheckCertificateValidatorFactory> trustCheckCertificateValidatorFactoryProvider,
      Provider<KeyAndCertStore> keyAndCertStoreProvider) {
    return new MainModule_ProvidePersonalCertificateManagerFactory(
        module,
        accountSettingsProvider,
        pkiSecurityServicesFactoryProvider,
        trustCheckCertificateValidatorFactoryProvider,
        keyAndCertStoreProvider);
  }

  /**
   * The argument order must match the module method's parameters. A null return becomes a
   * NullPointerException.
   */
  public static PersonalCertificateManager providePersonalCertificateManager(
      MainModule module,
      AccountSettings accountSettings,
      PKISecurityServicesFactory pkiSecurityServicesFactory,
      PKITrustCheckCertificateValidatorFactory trustCheckCertificateValidatorFactory,
      KeyAndCertStore keyAndCertStore) {
    return Preconditions.checkNotNullFromProvides(
        module.providePersonalCertificateManager(
            accountSettings,
            pkiSecurityServicesFactory,
            trustCheckCertificateValidatorFactory,
            keyAndCertStore));
  }
}
