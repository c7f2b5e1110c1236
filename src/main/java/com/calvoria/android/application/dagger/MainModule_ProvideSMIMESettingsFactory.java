/*
 * Supplies SMIMESettings built by MainModule from Android SharedPreferences and an Encryptor, both
 * resolved again on every get(), in that order. The Encryptor type is shared with the PKI security
 * services factory and the passphrase encryptor factory, so these may use the same encryptor
 * depending on its provider's scope.
 */
package com.calvoria.android.application.dagger;

import android.content.SharedPreferences;

import com.calvoria.android.application.settings.SMIMESettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.crypto.Encryptor;

public final class MainModule_ProvideSMIMESettingsFactory implements Factory<SMIMESettings> {
  private final MainModule module;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<Encryptor> encryptorProvider;

  public MainModule_ProvideSMIMESettingsFactory(
      MainModule module,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Encryptor> encryptorProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.encryptorProvider = encryptorProvider;
  }

  /**
   * No caching here: every call re-resolves both providers and reruns the module method.
   */
  @Override
  public SMIMESettings get() {
    return provideSMIMESettings(
        module, sharedPreferencesProvider.get(), encryptorProvider.get());
  }

  public static MainModule_ProvideSMIMESettingsFactory create(
      MainModule module,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Encryptor> encryptorProvider) {
    return new MainModule_ProvideSMIMESettingsFactory(
        module, sharedPreferencesProvider, encryptorProvider);
  }

  /**
   * A null from the module becomes a NullPointerException at this point rather than at the
   * injection site.
   */
  public static SMIMESettings provideSMIMESettings(
      MainModule module, SharedPreferences sharedPreferences, Encryptor encryptor) {
    return Preconditions.checkNotNullFromProvides(
        module.provideSMIMESettings(sharedPreferences, encryptor));
  }
}
