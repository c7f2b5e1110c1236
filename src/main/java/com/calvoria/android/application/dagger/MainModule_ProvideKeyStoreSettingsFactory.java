/*
 * Supplies KeyStoreSettings produced by MainModule.provideKeyStoreSettings from SharedPreferences
 * and an Encryptor, both pulled from their providers.
 */
package com.calvoria.android.application.dagger;

import android.content.SharedPreferences;

import com.calvoria.android.application.settings.KeyStoreSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.crypto.Encryptor;

public final class MainModule_ProvideKeyStoreSettingsFactory implements Factory<KeyStoreSettings> {
  private final MainModule module;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  /**
   * This provider yields the Encryptor type, not the PBEncryption that the key store and password
   * manager factories receive.
   */
  private final Provider<Encryptor> encryptorProvider;

  public MainModule_ProvideKeyStoreSettingsFactory(
      MainModule module,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Encryptor> encryptorProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.encryptorProvider = encryptorProvider;
  }

  @Override
  public KeyStoreSettings get() {
    // Preferences are fetched first, then the Encryptor, and each call performs both lookups and a
    // new module call.
    return provideKeyStoreSettings(module, sharedPreferencesProvider.get(), encryptorProvider.get());
  }

  public static MainModule_ProvideKeyStoreSettingsFactory create(
      MainModule module,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Encryptor> encryptorProvider) {
    // create mirrors the constructor and does not resolve either provider.
    return new MainModule_ProvideKeyStoreSettingsFactory(module, sharedPreferencesProvider, encryptorProvider);
  }

  public static KeyStoreSettings provideKeyStoreSettings(MainModule instance,
      SharedPreferences prefs, Encryptor encryptor) {
    // The settings object is checked for null before it is returned.
    return Preconditions.checkNotNullFromProvides(instance.provideKeyStoreSettings(prefs, encryptor));
  }
}
