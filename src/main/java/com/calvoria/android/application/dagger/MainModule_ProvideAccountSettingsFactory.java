/*
 * Dagger factory that supplies AccountSettings through a static MainModule method, so, unlike the
 * other factories here, it holds no module instance. Each get() pulls a SharedPreferences, an
 * Encryptor, a CalvoriaConst and a Context from their providers in that order and passes them
 * straight on.
 */
package com.calvoria.android.application.dagger;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvoria.android.application.CalvoriaConst;
import com.calvoria.android.application.settings.AccountSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.crypto.Encryptor;

public final class MainModule_ProvideAccountSettingsFactory implements Factory<AccountSettings> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<Encryptor> encryptorProvider;

  private final Provider<CalvoriaConst> calvoriaConstProvider;

  private final Provider<Context> contextProvider;

  public MainModule_ProvideAccountSettingsFactory(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Encryptor> encryptorProvider, Provider<CalvoriaConst> calvoriaConstProvider,
      Provider<Context> contextProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.encryptorProvider = encryptorProvider;
    this.calvoriaConstProvider = calvoriaConstProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AccountSettings get() {
    // The four providers are called on every get(). Whether each returns a shared or a fresh
    // object depends on how those bindings are scoped.
    return provideAccountSettings(sharedPreferencesProvider.get(), encryptorProvider.get(), calvoriaConstProvider.get(), contextProvider.get());
  }

  public static MainModule_ProvideAccountSettingsFactory create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<Encryptor> encryptorProvider, Provider<CalvoriaConst> calvoriaConstProvider,
      Provider<Context> contextProvider) {
    return new MainModule_ProvideAccountSettingsFactory(sharedPreferencesProvider, encryptorProvider, calvoriaConstProvider, contextProvider);
  }

  public static AccountSettings provideAccountSettings(SharedPreferences sp, Encryptor encryptor,
      CalvoriaConst calvoriaConst, Context context) {
    // A null from the module method becomes a NullPointerException instead of being handed out.
    return Preconditions.checkNotNullFromProvides(MainModule.provideAccountSettings(sp, encryptor, calvoriaConst, context));
  }
}
