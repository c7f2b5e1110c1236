/*
 * Supplies a PassphraseEncryptor built from an Encryptor through the static
 * MainModule.providePassphraseEncryptor. Unlike most sibling factories, this one needs no module
 * instance and stores only the Encryptor provider.
 */
package com.calvoria.android.application.dagger;

import com.calvoria.android.application.other.PassphraseEncryptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.crypto.Encryptor;

public final class MainModule_ProvidePassphraseEncryptorFactory implements Factory<PassphraseEncryptor> {
  private final Provider<Encryptor> encryptorProvider;

  public MainModule_ProvidePassphraseEncryptorFactory(
      Provider<Encryptor> encryptorProvider) {
    this.encryptorProvider = encryptorProvider;
  }

  @Override
  public PassphraseEncryptor get() {
    return providePassphraseEncryptor(encryptorProvider.get());
  }

  public static MainModule_ProvidePassphraseEncryptorFactory create(
      Provider<Encryptor> encryptorProvider) {
    return new MainModule_ProvidePassphraseEncryptorFactory(encryptorProvider);
  }

  /**
   * The resolved Encryptor goes straight to the static module method, and a null result raises
   * NullPointerException.
   */
  public static PassphraseEncryptor providePassphraseEncryptor(Encryptor encryptor) {
    return Preconditions.checkNotNullFromProvides(MainModule.providePassphraseEncryptor(encryptor));
  }
}
