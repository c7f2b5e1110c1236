/*
 * Supplies SystemSettings built from SharedPreferences, an Encryptor and an Android Context.
 * Unlike the neighbouring factories it holds no MainModule instance, because the module method it
 * targets is static. For that reason the constructor and create() take only the three providers.
 * get() resolves them and passes the values through the static proxy, which refuses a null result.
 */
package com.calvoria.android.application.dagger;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvoria.android.application.settings.SystemSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.crypto.Encryptor;

public final class MainModule_ProvideSystemSettingsFactory implements Factory<SystemSettings> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<Encryptor> encryptorProvider;

  private final Provider<Context> contextProvider;

  public MainModule_ProvideSystemSettingsFactory(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Encryptor> encryptorProvider,
      Provider<Context> contextProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.encryptorProvider = encryptorProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public SystemSettings get() {
    // Providers are resolved left to right on each call: preferences, then encryptor, then
    // context.
    return provideSystemSettings(
        sharedPreferencesProvider.get(), encryptorProvider.get(), contextProvider.get());
  }

  public static MainModule_ProvideSystemSettingsFactory create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Encryptor> encryptorProvider,
      Provider<Context> contextProvider) {
    return new MainModule_ProvideSystemSettingsFactory(
        sharedPreferencesProvider, encryptorProvider, contextProvider);
  }

  /** Proxies {@link MainModule#provideSystemSettings(SharedPreferences, Encryptor, Context)}. */
  public static SystemSettings provideSystemSettings(
      SharedPreferences sharedPreferences, Encryptor passphraseEncryptor, Context context) {
    // The method is called on the class, not on a module instance, which is why no module field
    // exists. A null return throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(
        MainModule.provideSystemSettings(sharedPreferences, passphraseEncryptor, context));
  }
}
