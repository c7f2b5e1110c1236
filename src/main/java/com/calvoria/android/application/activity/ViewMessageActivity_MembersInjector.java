/*
 * Supplies twelve dependencies to a ViewMessageActivity, from the message cache and mail resolver
 * to the key store and certificate validator factory. Each is held as a Provider. injectMembers
 * asks every provider once and passes the result to a matching static setter, which assigns the
 * activity field directly. Because the setters write the fields, those fields in
 * ViewMessageActivity must stay reachable from this package and keep their names and types.
 */
package com.calvoria.android.application.activity;

import android.content.ContentResolver;
import android.view.LayoutInflater;

import com.calvoria.android.application.CalvoriaConst;
import com.calvoria.android.application.settings.AccountSettings;
import com.calvoria.android.application.settings.SystemSettings;
import com.calvoria.android.common.cache.MessageCache;
import com.calvoria.android.common.mail.MailResolver;
import com.calvoria.android.common.util.IntentBuilder;
import com.j256.ormlite.misc.TransactionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

import mitm.common.mail.handler.MessageHandlerChain;
import mitm.common.security.KeyAndCertStore;
import mitm.common.security.certificate.validator.PKITrustCheckCertificateValidatorFactory;

public final class ViewMessageActivity_MembersInjector implements MembersInjector<ViewMessageActivity> {
  /**
   * One provider per injected field; the constructor and create take them in the same order that
   * injectMembers uses them. A new dependency therefore needs a field, a parameter in both, a get
   * call and a setter.
   */
  private final Provider<MessageCache> messageCacheProvider;

  private final Provider<MessageHandlerChain> messageHandlerChainProvider;

  private final Provider<LayoutInflater> layoutInflaterProvider;

  private final Provider<ContentResolver> contentResolverProvider;

  private final Provider<MailResolver> mailResolverProvider;

  private final Provider<SystemSettings> systemSettingsProvider;

  private final Provider<AccountSettings> accountSettingsProvider;

  private final Provider<IntentBuilder> intentBuilderProvider;

  private final Provider<CalvoriaConst> calvoriaConstProvider;

  private final Provider<TransactionManager> transactionManagerProvider;

  private final Provider<KeyAndCertStore> keyAndCertStoreProvider;

  private final Provider<PKITrustCheckCertificateValidatorFactory> certificateValidatorFactoryProvider;

  /**
   * Only stores the providers without calling them, so nothing is resolved until injectMembers
   * runs.
   */
  public ViewMessageActivity_MembersInjector(Provider<MessageCache> messageCacheProvider,
      Provider<MessageHandlerChain> messageHandlerChainProvider,
      Provider<LayoutInflater> layoutInflaterProvider,
      Provider<ContentResolver> contentResolverProvider,
      Provider<MailResolver> mailResolverProvider,
      Provider<SystemSettings> systemSettingsProvider,
      Provider<AccountSettings> accountSettingsProvider,
      Provider<IntentBuilder> intentBuilderProvider, Provider<CalvoriaConst> calvoriaConstProvider,
      Provider<TransactionManager> transactionManagerProvider,
      Provider<KeyAndCertStore> keyAndCertStoreProvider,
      Provider<PKITrustCheckCertificateValidatorFactory> certificateValidatorFactoryProvider) {
    this.messageCacheProvider = messageCacheProvider;
    this.messageHandlerChainProvider = messageHandlerChainProvider;
    this.layoutInflaterProvider = layoutInflaterProvider;
    this.contentResolverProvider = contentResolverProvider;
    this.mailResolverProvider = mailResolverProvider;
    this.systemSettingsProvider = systemSettingsProvider;
    this.accountSettingsProvider = accountSettingsProvider;
    this.intentBuilderProvider = intentBuilderProvider;
    this.calvoriaConstProvider = calvoriaConstProvider;
    this.transactionManagerProvider = transactionManagerProvider;
    this.keyAndCertStoreProvider = keyAndCertStoreProvider;
    this.certificateValidatorFactoryProvider = certificateValidatorFactoryProvider;
  }

  /**
   * Static factory that passes all twelve providers, in the same order, to the constructor.
   */
  public static MembersInjector<ViewMessageActivity> create(
      Provider<MessageCache> messageCacheProvider,
      Provider<MessageHandlerChain> messageHandlerChainProvider,
      Provider<LayoutInflater> layoutInflaterProvider,
      Provider<ContentResolver> contentResolverProvider,
      Provider<MailResolver> mailResolverProvider,
      Provider<SystemSettings> systemSettingsProvider,
      Provider<AccountSettings> accountSettingsProvider,
      Provider<IntentBuilder> intentBuilderProvider, Provider<CalvoriaConst> calvoriaConstProvider,
      Provider<TransactionManager> transactionManagerProvider,
      Provider<KeyAndCertStore> keyAndCertStoreProvider,
      Provider<PKITrustCheckCertificateValidatorFactory> certificateValidatorFactoryProvider) {
    return new ViewMessageActivity_MembersInjector(messageCacheProvider, messageHandlerChainProvider, layoutInflaterProvider, contentResolverProvider, mailResolverProvider, systemSettingsProvider, accountSettingsProvider, intentBuilderProvider, calvoriaConstProvider, transactionManagerProvider, keyAndCertStoreProvider, certificateValidatorFactoryProvider);
  }

  /**
   * Calls get on each provider exactly once per injection, in a fixed order from the message cache
   * to the certificate validator factory. Whether get returns a shared or a fresh object depends
   * on how each binding is scoped, not on this class.
   */
  @Override
  public void injectMembers(ViewMessageActivity instance) {
    // Assignments happen one by one, so if a provider throws, the fields assigned before it keep
    // their new values and the later ones stay unset.
    injectMessageCache(instance, messageCacheProvider.get());
    injectMessageHandlerChain(instance, messageHandlerChainProvider.get());
    injectLayoutInflater(instance, layoutInflaterProvider.get());
    injectContentResolver(instance, contentResolverProvider.get());
    injectMailResolver(instance, mailResolverProvider.get());
    injectSystemSettings(instance, systemSettingsProvider.get());
    injectAccountSettings(instance, accountSettingsProvider.get());
    injectIntentBuilder(instance, intentBuilderProvider.get());
    injectCalvoriaConst(instance, calvoriaConstProvider.get());
    injectTransactionManager(instance, transactionManagerProvider.get());
    injectKeyAndCertStore(instance, keyAndCertStoreProvider.get());
    injectCertificateValidatorFactory(instance, certificateValidatorFactoryProvider.get());
  }

  /**
   * Each static setter only assigns one field, so it can set that field on its own, for example
   * with a chosen object, without any provider.
   */
  public static void injectMessageCache(ViewMessageActivity instance, MessageCache messageCache) {
    instance.messageCache = messageCache;
  }

  public static void injectMessageHandlerChain(ViewMessageActivity instance,
      MessageHandlerChain messageHandlerChain) {
    instance.messageHandlerChain = messageHandlerChain;
  }

  public static void injectLayoutInflater(ViewMessageActivity instance,
      LayoutInflater layoutInflater) {
    instance.layoutInflater = layoutInflater;
  }

  public static void injectContentResolver(ViewMessageActivity instance,
      ContentResolver contentResolver) {
    instance.contentResolver = contentResolver;
  }

  /**
   * Like the other setters it performs no null check, so a null argument leaves the field null.
   */
  public static void injectMailResolver(ViewMessageActivity instance, MailResolver mailResolver) {
    instance.mailResolver = mailResolver;
  }

  public static void injectSystemSettings(ViewMessageActivity instance,
      SystemSettings systemSettings) {
    instance.systemSettings = systemSettings;
  }

  public static void injectAccountSettings(ViewMessageActivity instance,
      AccountSettings accountSettings) {
    instance.accountSettings = accountSettings;
  }

  public static void injectIntentBuilder(ViewMessageActivity instance, IntentBuilder intentBuilder) {
    instance.intentBuilder = intentBuilder;
  }

  public static void injectCalvoriaConst(ViewMessageActivity instance, CalvoriaConst calvoriaConst) {
    instance.calvoriaConst = calvoriaConst;
  }

  /**
   * The ORMLite TransactionManager is stored as given; no transaction is started here.
   */
  public static void injectTransactionManager(ViewMessageActivity instance,
      TransactionManager transactionManager) {
    instance.transactionManager = transactionManager;
  }

  public static void injectKeyAndCertStore(ViewMessageActivity instance,
      KeyAndCertStore keyAndCertStore) {
    instance.keyAndCertStore = keyAndCertStore;
  }

  public static void injectCertificateValidatorFactory(ViewMessageActivity instance,
      PKITrustCheckCertificateValidatorFactory certificateValidatorFactory) {
    instance.certificateValidatorFactory = certificateValidatorFactory;
  }
}
