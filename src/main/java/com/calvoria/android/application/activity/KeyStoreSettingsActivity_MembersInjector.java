/*
 * Fills the five @Inject fields of KeyStoreSettingsActivity from Dagger providers. The
 * constructor, or create, keeps one provider per field. injectMembers then calls get() on each
 * provider in a fixed order and passes the result to the matching static setter, which writes the
 * field directly. The setters can also be called on their own with values already in hand.
 */
package com.calvoria.android.application.activity;

import com.calvoria.android.application.other.KeyStorePasswordManager;
import com.calvoria.android.application.other.PassphraseEncryptor;
import com.calvoria.android.application.settings.KeyStoreSettings;
import com.j256.ormlite.misc.TransactionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

import mitm.common.security.KeyAndCertStore;

public final class KeyStoreSettingsActivity_MembersInjector implements MembersInjector<KeyStoreSettingsActivity> {
  private final Provider<KeyStoreSettings> settingsProvider;

  private final Provider<KeyStorePasswordManager> keyStorePasswordManagerProvider;

  private final Provider<KeyAndCertStore> keyAndCertStoreProvider;

  private final Provider<TransactionManager> transactionManagerProvider;

  private final Provider<PassphraseEncryptor> passphraseEncryptorProvider;

  /**
   * The providers are only stored here; none is asked for a value until injectMembers runs.
   */
  public KeyStoreSettingsActivity_MembersInjector(Provider<KeyStoreSettings> settingsProvider,
      Provider<KeyStorePasswordManager> keyStorePasswordManagerProvider,
      Provider<KeyAndCertStore> keyAndCertStoreProvider,
      Provider<TransactionManager> transactionManagerProvider,
      Provider<PassphraseEncryptor> passphraseEncryptorProvider) {
    this.settingsProvider = settingsProvider;
    this.keyStorePasswordManagerProvider = keyStorePasswordManagerProvider;
    this.keyAndCertStoreProvider = keyAndCertStoreProvider;
    this.transactionManagerProvider = transactionManagerProvider;
    this.passphraseEncryptorProvider = passphraseEncryptorProvider;
  }

  public static MembersInjector<KeyStoreSettingsActivity> create(
      Provider<KeyStoreSettings> settingsProvider,
      Provider<KeyStorePasswordManager> keyStorePasswordManagerProvider,
      Provider<KeyAndCertStore> keyAndCertStoreProvider,
      Provider<TransactionManager> transactionManagerProvider,
      Provider<PassphraseEncryptor> passphraseEncryptorProvider) {
    // Same as the constructor, typed as the MembersInjector interface.
    return new KeyStoreSettingsActivity_MembersInjector(settingsProvider, keyStorePasswordManagerProvider, keyAndCertStoreProvider, transactionManagerProvider, passphraseEncryptorProvider);
  }

  @Override
  public void injectMembers(KeyStoreSettingsActivity instance) {
    // Every call asks all five providers again, so injecting one activity twice fetches five new
    // values. Fields are written in order: settings, password manager, store, transaction manager,
    // encryptor.
    injectSettings(instance, settingsProvider.get());
    injectKeyStorePasswordManager(instance, keyStorePasswordManagerProvider.get());
    injectKeyAndCertStore(instance, keyAndCertStoreProvider.get());
    injectTransactionManager(instance, transactionManagerProvider.get());
    injectPassphraseEncryptor(instance, passphraseEncryptorProvider.get());
  }

  /**
   * Each setter writes a field that the activity declares without private, so this class has to
   * stay in the activity's package.
   */
  public static void injectSettings(KeyStoreSettingsActivity instance,
      KeyStoreSettings settings) {
    instance.settings = settings;
  }

  public static void injectKeyStorePasswordManager(KeyStoreSettingsActivity instance,
      KeyStorePasswordManager keyStorePasswordManager) {
    instance.keyStorePasswordManager = keyStorePasswordManager;
  }

  public static void injectKeyAndCertStore(KeyStoreSettingsActivity instance,
      KeyAndCertStore keyAndCertStore) {
    instance.keyAndCertStore = keyAndCertStore;
  }

  public static void injectTransactionManager(KeyStoreSettingsActivity instance,
      TransactionManager transactionManager) {
    instance.transactionManager = transactionManager;
  }

  public static void injectPassphraseEncryptor(KeyStoreSettingsActivity instance,
      PassphraseEncryptor passphraseEncryptor) {
    instance.passphraseEncryptor = passphraseEncryptor;
  }
}
