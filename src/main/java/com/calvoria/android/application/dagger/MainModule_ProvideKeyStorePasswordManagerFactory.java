/*
 * Supplies a KeyStorePasswordManager through MainModule.provideKeyStorePasswordManager, using key
 * store settings, a PBEncryption and a PasswordGenerator. Unlike the other two inputs, the
 * KeyStoreSettings are passed as the Provider itself. The module therefore decides when, and how
 * often, the settings are actually fetched.
 */
package com.calvoria.android.application.dagger;

import com.calvoria.android.application.other.KeyStorePasswordManager;
import com.calvoria.android.application.settings.KeyStoreSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.password.PBEncryption;
import mitm.common.security.password.PasswordGenerator;

public final class MainModule_ProvideKeyStorePasswordManagerFactory implements Factory<KeyStorePasswordManager> {
  private final MainModule module;

  private final Provider<KeyStoreSettings> keyStoreSettingsProvider;

  private final Provider<PBEncryption> encryptorProvider;

  private final Provider<PasswordGenerator> passwordGeneratorProvider;

  public MainModule_ProvideKeyStorePasswordManagerFactory(
      MainModule module,
      Provider<KeyStoreSettings> keyStoreSettingsProvider,
      Provider<PBEncryption> encryptorProvider,
      Provider<PasswordGenerator> passwordGeneratorProvider) {
    this.module = module;
    this.keyStoreSettingsProvider = keyStoreSettingsProvider;
    this.encryptorProvider = encryptorProvider;
    this.passwordGeneratorProvider = passwordGeneratorProvider;
  }

  @Override
  public KeyStorePasswordManager get() {
    // keyStoreSettingsProvider is passed without calling get(), so resolving it is left to the
    // module; the encryption helper and password generator are resolved right away.
    return provideKeyStorePasswordManager(module, keyStoreSettingsProvider, encryptorProvider.get(), passwordGeneratorProvider.get());
  }

  public static MainModule_ProvideKeyStorePasswordManagerFactory create(
      MainModule module,
      Provider<KeyStoreSettings> keyStoreSettingsProvider,
      Provider<PBEncryption> encryptorProvider,
      Provider<PasswordGenerator> passwordGeneratorProvider) {
    return new MainModule_ProvideKeyStorePasswordManagerFactory(module, keyStoreSettingsProvider, encryptorProvider, passwordGeneratorProvider);
  }

  /**
   * The Provider parameter type is part of this method's contract, so a caller that already holds
   * KeyStoreSettings must wrap them in a Provider first.
   */
  public static KeyStorePasswordManager provideKeyStorePasswordManager(MainModule instance,
      Provider<KeyStoreSettings> keyStoreSettings, PBEncryption encryptor,
      PasswordGenerator passwordGenerator) {
    // A null manager from the module triggers a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideKeyStorePasswordManager(keyStoreSettings, encryptor, passwordGenerator));
  }
}
