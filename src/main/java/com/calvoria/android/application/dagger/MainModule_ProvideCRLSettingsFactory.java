/*
 * Supplies CRLSettings, which MainModule.provideCRLSettings builds from a SharedPreferences and an
 * Encryptor, each taken from its own provider. The providers are stored at construction and
 * resolved only inside get(), once per call, and nothing is cached here.
 */
package com.calvoria.android.application.dagger;

import android.content.SharedPreferences;

import com.calvoria.android.application.settings.CRLSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.crypto.Encryptor;

public final class MainModule_ProvideCRLSettingsFactory implements Factory<CRLSettings> {
  private final MainModule module;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<Encryptor> encryptorProvider;

  public MainModule_ProvideCRLSettingsFactory(MainModule module,
      Provider<SharedPreferences> sharedPreferencesProvider, Provider<Encryptor> encryptorProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.encryptorProvider = encryptorProvider;
  }

  @Override
  public CRLSettings get() {
    // Java evaluates arguments left to right, so SharedPreferences is fetched before the
    // Encryptor. If either provider throws, the module is never called.
    return provideCRLSettings(module, sharedPreferencesProvider.get(), encryptorProvider.get());
  }

  public static MainModule_ProvideCRLSettingsFactory create(MainModule module,
      Provider<SharedPreferences> sharedPreferencesProvider, Provider<Encryptor> encryptorProvider) {
    return new MainModule_ProvideCRLSettingsFactory(module, sharedPreferencesProvider, encryptorProvider);
  }

  public static CRLSettings provideCRLSettings(MainModule module,
      SharedPreferences sharedPreferences, Encryptor encryptor) {
    // A null result from the module becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(module.provideCRLSettings(sharedPreferences, encryptor));
  }
}
