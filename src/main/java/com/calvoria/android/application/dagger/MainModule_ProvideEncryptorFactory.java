/*
 * Supplies an Encryptor to the dependency graph by resolving a PasswordGenerator and
 * SharedPreferences from their providers and handing both to MainModule.provideEncryptor. The
 * instance get() and the static provideEncryptor share one path, so the same null check applies
 * whichever entry point is used.
 */
package com.calvoria.android.application.dagger;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.crypto.Encryptor;
import mitm.common.security.password.PasswordGenerator;

public final class MainModule_ProvideEncryptorFactory implements Factory<Encryptor> {
  private final MainModule module;

  private final Provider<PasswordGenerator> passwordGeneratorProvider;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public MainModule_ProvideEncryptorFactory(
      MainModule module,
      Provider<PasswordGenerator> passwordGeneratorProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    // The constructor only stores the providers and resolves none of them, so no Encryptor is
    // built until get() runs.
    this.module = module;
    this.passwordGeneratorProvider = passwordGeneratorProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public Encryptor get() {
    // The password generator is resolved before the preferences, and nothing is cached here, so
    // each get() calls the module method again.
    return provideEncryptor(module, passwordGeneratorProvider.get(), sharedPreferencesProvider.get());
  }

  public static MainModule_ProvideEncryptorFactory create(
      MainModule module,
      Provider<PasswordGenerator> passwordGeneratorProvider,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new MainModule_ProvideEncryptorFactory(module, passwordGeneratorProvider, sharedPreferencesProvider);
  }

  public static Encryptor provideEncryptor(
      MainModule instance, PasswordGenerator passwordGenerator, SharedPreferences prefs) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so
    // callers never receive a null Encryptor.
    return Preconditions.checkNotNullFromProvides(instance.provideEncryptor(passwordGenerator, prefs));
  }
}
