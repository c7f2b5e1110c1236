/*
 * Sets the passphraseEncryptor field of a KeyStorePassphraseDialog from a Dagger provider.
 * injectMembers takes one value from the provider on each call and hands it to the static setter,
 * which can also be called directly with a value already in hand.
 */
package com.calvoria.android.application.activity;

import com.calvoria.android.application.other.PassphraseEncryptor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class KeyStorePassphraseDialog_MembersInjector implements MembersInjector<KeyStorePassphraseDialog> {
  private final Provider<PassphraseEncryptor> passphraseEncryptorProvider;

  public KeyStorePassphraseDialog_MembersInjector(
      Provider<PassphraseEncryptor> passphraseEncryptorProvider) {
    this.passphraseEncryptorProvider = passphraseEncryptorProvider;
  }

  public static MembersInjector<KeyStorePassphraseDialog> create(
      Provider<PassphraseEncryptor> passphraseEncryptorProvider) {
    return new KeyStorePassphraseDialog_MembersInjector(passphraseEncryptorProvider);
  }

  @Override
  public void injectMembers(KeyStorePassphraseDialog instance) {
    // get() runs on every injection, so injecting the same dialog twice asks the provider twice.
    injectPassphraseEncryptor(instance, passphraseEncryptorProvider.get());
  }

  public static void injectPassphraseEncryptor(KeyStorePassphraseDialog instance,
      PassphraseEncryptor passphraseEncryptor) {
    // The field is written directly, so it cannot be private and this class must share the
    // dialog's package.
    instance.passphraseEncryptor = passphraseEncryptor;
  }
}
