/*
 * Implements Dagger's MembersInjector for Calvoria by holding one Provider per injectable field.
 * Instances come from the constructor or the static create factory, and both take the providers in
 * the same fixed order. Each injectMembers call asks every provider for a value and hands it to
 * the matching static inject method, which writes it straight into the instance's field. Those
 * static methods can also be called on their own to set a single field without the other
 * providers. No state is shared between instances beyond the providers passed in.
 */
package com.calvoria.android.application.activity;

import android.content.SharedPreferences;
import android.view.LayoutInflater;

import com.calvoria.android.application.other.PersonalCertificateManager;
import com.calvoria.android.application.settings.AccountSettings;
import com.calvoria.android.application.settings.SystemSettings;
import com.calvoria.android.common.cache.MessageCache;
import com.calvoria.android.common.directory.LDAPServerSettingsManager;
import com.calvoria.android.common.logging.LogManager;

import dagger.MembersInjector;

import javax.inject.Provider;

import mitm.common.security.crypto.Encryptor;
import mitm.common.security.password.PasswordGenerator;

/**
 * Fills the injectable fields of a Calvoria instance, with one provider per field. The fields are
 * assigned directly, so they must stay non-private and visible from this package.
 */
public final class Calvoria_MembersInjector implements MembersInjector<Calvoria> {
  /**
   * Each provider is read only inside injectMembers, once per injected instance, so what get()
   * returns (fresh or shared) depends on how the binding is scoped.
   */
  private final Provider<LayoutInflater> inflaterProvider;

  private final Provider<SystemSettings> systemSettingsProvider;

  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<PasswordGenerator> passwordGeneratorProvider;

  private final Provider<Encryptor> encryptorProvider;

  private final Provider<AccountSettings> accountSettingsProvider;

  private final Provider<LDAPServerSettingsManager> ldapManagerProvider;

  private final Provider<PersonalCertificateManager> personalCertificateManagerProvider;

  private final Provider<MessageCache> messageCacheProvider;

  private final Provider<LogManager> logManagerProvider;

  /**
   * The parameter order must match create and the order the component passes providers in, since
   * all ten differ only by type.
   */
  public Calvoria_MembersInjector(Provider<LayoutInflater> inflaterProvider,
      Provider<SystemSettings> systemSettingsProvider, Provider<SharedPreferences> prefsProvider,
      Provider<PasswordGenerator> passwordGeneratorProvider, Provider<Encryptor> encryptorProvider,
      Provider<AccountSettings> accountSettingsProvider,
      Provider<LDAPServerSettingsManager> ldapManagerProvider,
      Provider<PersonalCertificateManager> personalCertificateManagerProvider,
      Provider<MessageCache> messageCacheProvider, Provider<LogManager> logManagerProvider) {
    this.inflaterProvider = inflaterProvider;
    this.systemSettingsProvider = systemSettingsProvider;
    this.prefsProvider = prefsProvider;
    this.passwordGeneratorProvider = passwordGeneratorProvider;
    this.encryptorProvider = encryptorProvider;
    this.accountSettingsProvider = accountSettingsProvider;
    this.ldapManagerProvider = ldapManagerProvider;
    this.personalCertificateManagerProvider = personalCertificateManagerProvider;
    this.messageCacheProvider = messageCacheProvider;
    this.logManagerProvider = logManagerProvider;
  }

  /**
   * Static factory with the same parameter order as the constructor; it adds no caching, so each
   * call yields a new injector.
   */
  public static MembersInjector<Calvoria> create(Provider<LayoutInflater> inflaterProvider,
      Provider<SystemSettings> systemSettingsProvider, Provider<SharedPreferences> prefsProvider,
      Provider<PasswordGenerator> passwordGeneratorProvider, Provider<Encryptor> encryptorProvider,
      Provider<AccountSettings> accountSettingsProvider,
      Provider<LDAPServerSettingsManager> ldapManagerProvider,
      Provider<PersonalCertificateManager> personalCertificateManagerProvider,
      Provider<MessageCache> messageCacheProvider, Provider<LogManager> logManagerProvider) {
    return new Calvoria_MembersInjector(inflaterProvider, systemSettingsProvider, prefsProvider,
        passwordGeneratorProvider, encryptorProvider, accountSettingsProvider, ldapManagerProvider,
        personalCertificateManagerProvider, messageCacheProvider, logManagerProvider);
  }

  @Override
  public void injectMembers(Calvoria instance) {
    // Fields are filled one by one in this order, so if one provider's get() throws, the fields
    // before it are already set and the rest stay unset.
    injectInflater(instance, inflaterProvider.get());
    injectSystemSettings(instance, systemSettingsProvider.get());
    injectPrefs(instance, prefsProvider.get());
    injectPasswordGenerator(instance, passwordGeneratorProvider.get());
    injectEncryptor(instance, encryptorProvider.get());
    injectAccountSettings(instance, accountSettingsProvider.get());
    injectLdapManager(instance, ldapManagerProvider.get());
    injectPersonalCertificateManager(instance, personalCertificateManagerProvider.get());
    injectMessageCache(instance, messageCacheProvider.get());
    injectLogManager(instance, logManagerProvider.get());
  }

  /**
   * Each static inject method writes one field directly, with no null check, so a null from a
   * provider is stored as is.
   */
  public static void injectInflater(Calvoria instance, LayoutInflater inflater) {
    instance.inflater = inflater;
  }

  public static void injectSystemSettings(Calvoria instance, SystemSettings systemSettings) {
    instance.systemSettings = systemSettings;
  }

  public static void injectPrefs(Calvoria instance, SharedPreferences prefs) {
    instance.prefs = prefs;
  }

  public static void injectPasswordGenerator(Calvoria instance,
      PasswordGenerator passwordGenerator) {
    instance.passwordGenerator = passwordGenerator;
  }

  public static void injectEncryptor(Calvoria instance, Encryptor encryptor) {
    instance.encryptor = encryptor;
  }

  public static void injectAccountSettings(Calvoria instance, AccountSettings accountSettings) {
    instance.accountSettings = accountSettings;
  }

  public static void injectLdapManager(Calvoria instance, LDAPServerSettingsManager ldapManager) {
    instance.ldapManager = ldapManager;
  }

  public static void injectPersonalCertificateManager(Calvoria instance,
      PersonalCertificateManager personalCertificateManager) {
    instance.personalCertificateManager = personalCertificateManager;
  }

  public static void injectMessageCache(Calvoria instance, MessageCache messageCache) {
    instance.messageCache = messageCache;
  }

  public static void injectLogManager(Calvoria instance, LogManager logManager) {
    instance.logManager = logManager;
  }
}
