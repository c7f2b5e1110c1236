/*
 * Injects the key store, CTL, account settings and serial number generator into the key creation
 * screen. Each is held as a provider. injectMembers takes one value from each provider in that
 * order and assigns the matching field through its static helper. The helpers assign fields
 * directly, so those fields must stay non-private, and each helper can be called alone to set a
 * single field.
 */
package com.calvoria.android.application.activity;

import com.calvoria.android.application.settings.AccountSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

import mitm.common.security.KeyAndCertStore;
import mitm.common.security.certificate.SerialNumberGenerator;
import mitm.common.security.ctl.CTL;

public final class AbstractCreateKeyAndCertificateActivity_MembersInjector implements MembersInjector<AbstractCreateKeyAndCertificateActivity> {
  private final Provider<KeyAndCertStore> keyAndCertStoreProvider;

  private final Provider<CTL> ctlProvider;

  private final Provider<AccountSettings> accountSettingsProvider;

  private final Provider<SerialNumberGenerator> serialNumberGeneratorProvider;

  public AbstractCreateKeyAndCertificateActivity_MembersInjector(
      Provider<KeyAndCertStore> keyAndCertStoreProvider, Provider<CTL> ctlProvider,
      Provider<AccountSettings> accountSettingsProvider,
      Provider<SerialNumberGenerator> serialNumberGeneratorProvider) {
    this.keyAndCertStoreProvider = keyAndCertStoreProvider;
    this.ctlProvider = ctlProvider;
    this.accountSettingsProvider = accountSettingsProvider;
    this.serialNumberGeneratorProvider = serialNumberGeneratorProvider;
  }

  public static MembersInjector<AbstractCreateKeyAndCertificateActivity> create(
      Provider<KeyAndCertStore> keyAndCertStoreProvider, Provider<CTL> ctlProvider,
      Provider<AccountSettings> accountSettingsProvider,
      Provider<SerialNumberGenerator> serialNumberGeneratorProvider) {
    return new AbstractCreateKeyAndCertificateActivity_MembersInjector(keyAndCertStoreProvider, ctlProvider, accountSettingsProvider, serialNumberGeneratorProvider);
  }

  @Override
  public void injectMembers(AbstractCreateKeyAndCertificateActivity instance) {
    // Values are fetched from the providers only here, at injection time, not when the injector is
    // built.
    injectKeyAndCertStore(instance, keyAndCertStoreProvider.get());
    injectCtl(instance, ctlProvider.get());
    injectAccountSettings(instance, accountSettingsProvider.get());
    injectSerialNumberGenerator(instance, serialNumberGeneratorProvider.get());
  }

  public static void injectKeyAndCertStore(AbstractCreateKeyAndCertificateActivity instance,
      KeyAndCertStore keyAndCertStore) {
    instance.keyAndCertStore = keyAndCertStore;
  }

  public static void injectCtl(AbstractCreateKeyAndCertificateActivity instance, CTL ctl) {
    instance.ctl = ctl;
  }

  public static void injectAccountSettings(AbstractCreateKeyAndCertificateActivity instance,
      AccountSettings accountSettings) {
    instance.accountSettings = accountSettings;
  }

  public static void injectSerialNumberGenerator(AbstractCreateKeyAndCertificateActivity instance,
      SerialNumberGenerator serialNumberGenerator) {
    instance.serialNumberGenerator = serialNumberGenerator;
  }
}
