/*
 * Supplies SMTPAccountSettings for injection. get() takes a SharedPreferences and an Encryptor
 * from their providers and hands both to the MainModule instance stored at construction. The
 * static proxy makes the module call and rejects a null result, so this factory never returns
 * null. create() and the constructor build the same object.
 */
package com.calvoria.android.application.dagger;

import android.content.SharedPreferences;

import com.calvoria.android.application.settings.SMTPAccountSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.crypto.Encryptor;

public final class MainModule_ProvideSMTPAccountSettingsFactory implements Factory<SMTPAccountSettings> {
  private final MainModule module;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<Encryptor> encryptorProvider;

  public MainModule_ProvideSMTPAccountSettingsFactory(
      MainModule module,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Encryptor> encryptorProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.encryptorProvider = encryptorProvider;
  }

  @Override
  public SMTPAccountSettings get() {
    // Both providers are asked again on every call, preferences first and then the encryptor, so
    // each get() sees whatever those bindings return at that moment.
    return provideSMTPAccountSettings(
        module, sharedPreferencesProvider.get(), encryptorProvider.get());
  }

  public static MainModule_ProvideSMTPAccountSettingsFactory create(
      MainModule module,
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Encryptor> encryptorProvider) {
    return new MainModule_ProvideSMTPAccountSettingsFactory(
        module, sharedPreferencesProvider, encryptorProvider);
  }

  /** Proxies {@link MainModule#provideSMTPAccountSettings(SharedPreferences, Encryptor)}. */
  public static SMTPAccountSettings provideSMTPAccountSettings(
      MainModule instance,
      SharedPreferences sharedPreferences,
      Encryptor passphraseEncryptor) {
    // checkNotNullFromProvides throws NullPointerException when the module returns null, so the
    // failure shows up here instead of later in the class that receives the settings.
    return Preconditions.checkNotNullFromProvides(
        instance.provideSMTPAccountSettings(sharedPreferences, passphraseEncryptor));
  }
}
