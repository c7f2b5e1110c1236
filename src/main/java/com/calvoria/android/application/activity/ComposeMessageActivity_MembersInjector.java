package com.calvoria.android.application.activity;

import android.content.ContentResolver;

import com.calvoria.android.application.CalvoriaConst;
import com.calvoria.android.application.javamailsend.JavamailSender;
import com.calvoria.android.application.oauth.OAuthSender;
import com.calvoria.android.application.other.PersonalCertificateManager;
import com.calvoria.android.application.settings.AccountSettings;
import com.calvoria.android.application.settings.SMIMESettings;
import com.calvoria.android.application.settings.SMTPAccountSettings;
import com.calvoria.android.application.settings.SystemSettings;
import com.calvoria.android.common.cache.MessageCache;
import com.calvoria.android.common.contacts.ContactsManager;
import com.calvoria.android.common.mail.MailResolver;
import com.calvoria.android.common.util.IntentBuilder;
import com.j256.ormlite.misc.TransactionManager;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.annotation.processing.Generated;
import javax.inject.Provider;

import mitm.common.mail.handler.MessageHandlerChain;
import mitm.common.security.smime.selector.EncryptionCertificateSelector;

@QualifierMetadata
@DaggerGenerated
@Generated(
    value = "dagger.internal.codegen.ComponentProcessor",
    comments = "https://dagger.dev"
)
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ComposeMessageActivity_MembersInjector implements MembersInjector<ComposeMessageActivity> {
  private final Provider<ContactsManager> contactsManagerProvider;

  private final Provider<EncryptionCertificateSelector> encryptionCertificateSelectorProvider;

  private final Provider<TransactionManager> transactionManagerProvider;

  private final Provider<SystemSettings> systemSettingsProvider;

  private final Provider<SMTPAccountSettings> smtpAccountSettingsProvider;

  private final Provider<AccountSettings> accountSettingsProvider;

  private final Provider<SMIMESettings> smimeSettingsProvider;

  private final Provider<PersonalCertificateManager> personalCertificateManagerProvider;

  private final Provider<MailResolver> mailResolverProvider;

  private final Provider<ContentResolver> contentResolverProvider;

  private final Provider<MessageCache> messageCacheProvider;

  private final Provider<MessageHandlerChain> messageHandlerChainProvider;

  private final Provider<CalvoriaConst> calvoriaConstProvider;

  private final Provider<IntentBuilder> intentBuilderProvider;

  private final Provider<OAuthSender> oAuthSenderProvider;

  private final Provider<JavamailSender> javamailSenderProvider;

  public ComposeMessageActivity_MembersInjector(
      Provider<ContactsManager> contactsManagerProvider,
      Provider<EncryptionCertificateSelector> encryptionCertificateSelectorProvider,
      Provider<TransactionManager> transactionManagerProvider,
      Provider<SystemSettings> systemSettingsProvider,
      Provider<SMTPAccountSettings> smtpAccountSettingsProvider,
      Provider<AccountSettings> accountSettingsProvider,
      Provider<SMIMESettings> smimeSettingsProvider,
      Provider<PersonalCertificateManager> personalCertificateManagerProvider,
      Provider<MailResolver> mailResolverProvider,
      Provider<ContentResolver> contentResolverProvider,
      Provider<MessageCache> messageCacheProvider,
      Provider<MessageHandlerChain> messageHandlerChainProvider,
      Provider<CalvoriaConst> calvoriaConstProvider,
      Provider<IntentBuilder> intentBuilderProvider,
      Provider<OAuthSender> oAuthSenderProvider,
      Provider<JavamailSender> javamailSenderProvider) {
    this.contactsManagerProvider = contactsManagerProvider;
    this.encryptionCertificateSelectorProvider = encryptionCertificateSelectorProvider;
    this.transactionManagerProvider = transactionManagerProvider;
    this.systemSettingsProvider = systemSettingsProvider;
    this.smtpAccountSettingsProvider = smtpAccountSettingsProvider;
    this.accountSettingsProvider = accountSettingsProvider;
    this.smimeSettingsProvider = smimeSettingsProvider;
    this.personalCertificateManagerProvider = personalCertificateManagerProvider;
    this.mailResolverProvider = mailResolverProvider;
    this.contentResolverProvider = contentResolverProvider;
    this.messageCacheProvider = messageCacheProvider;
    this.messageHandlerChainProvider = messageHandlerChainProvider;
    this.calvoriaConstProvider = calvoriaConstProvider;
    this.intentBuilderProvider = intentBuilderProvider;
    this.oAuthSenderProvider = oAuthSenderProvider;
    this.javamailSenderProvider = javamailSenderProvider;
  }

  public static MembersInjector<ComposeMessageActivity> create(
      Provider<ContactsManager> contactsManagerProvider,
      Provider<EncryptionCertificateSelector> encryptionCertificateSelectorProvider,
      Provider<TransactionManager> transactionManagerProvider,
      Provider<SystemSettings> systemSettingsProvider,
      Provider<SMTPAccountSettings> smtpAccountSettingsProvider,
      Provider<AccountSettings> accountSettingsProvider,
      Provider<SMIMESettings> smimeSettingsProvider,
      Provider<PersonalCertificateManager> personalCertificateManagerProvider,
      Provider<MailResolver> mailResolverProvider,
      Provider<ContentResolver> contentResolverProvider,
      Provider<MessageCache> messageCacheProvider,
      Provider<MessageHandlerChain> messageHandlerChainProvider,
      Provider<CalvoriaConst> calvoriaConstProvider,
      Provider<IntentBuilder> intentBuilderProvider,
      Provider<OAuthSender> oAuthSenderProvider,
      Provider<JavamailSender> javamailSenderProvider) {
    return new ComposeMessageActivity_MembersInjector(contactsManagerProvider, encryptionCertificateSelectorProvider, transactionManagerProvider, systemSettingsProvider, smtpAccountSettingsProvider, accountSettingsProvider, smimeSettingsProvider, personalCertificateManagerProvider, mailResolverProvider, contentResolverProvider, messageCacheProvider, messageHandlerChainProvider, calvoriaConstProvider, intentBuilderProvider, oAuthSenderProvider, javamailSenderProvider);
  }

  @Override
  public void injectMembers(ComposeMessageActivity instance) {
    injectContactsManager(instance, contactsManagerProvider.get());
    injectEncryptionCertificateSelector(instance, encryptionCertificateSelectorProvider.get());
    injectTransactionManager(instance, transactionManagerProvider.get());
    injectSystemSettings(instance, systemSettingsProvider.get());
    injectSmtpAccountSettings(instance, smtpAccountSettingsProvider.get());
    injectAccountSettings(instance, accountSettingsProvider.get());
    injectSmimeSettings(instance, smimeSettingsProvider.get());
    injectPersonalCertificateManager(instance, personalCertificateManagerProvider.get());
    injectMailResolver(instance, mailResolverProvider.get());
    injectContentResolver(instance, contentResolverProvider.get());
    injectMessageCache(instance, messageCacheProvider.get());
    injectMessageHandlerChain(instance, messageHandlerChainProvider.get());
    injectCalvoriaConst(instance, calvoriaConstProvider.get());
    injectIntentBuilder(instance, intentBuilderProvider.get());
    injectOAuthSender(instance, oAuthSenderProvider.get());
    injectJavamailSender(instance, javamailSenderProvider.get());
  }

  @InjectedFieldSignature("com.calvoria.android.application.activity.ComposeMessageActivity.contactsManager")
  public static void injectContactsManager(ComposeMessageActivity instance,
      ContactsManager contactsManager) {
    instance.contactsManager = contactsManager;
  }

  @InjectedFieldSignature("com.calvoria.android.application.activity.ComposeMessageActivity.encryptionCertificateSelector")
  public static void injectEncryptionCertificateSelector(ComposeMessageActivity instance,
      EncryptionCertificateSelector encryptionCertificateSelector) {
    instance.encryptionCertificateSelector = encryptionCertificateSelector;
  }

  @InjectedFieldSignature("com.calvoria.android.application.activity.ComposeMessageActivity.transactionManager")
  public static void injectTransactionManager(ComposeMessageActivity instance,
      TransactionManager transactionManager) {
    instance.transactionManager = transactionManager;
  }

  @InjectedFieldSignature("com.calvoria.android.application.activity.ComposeMessageActivity.systemSettings")
  public static void injectSystemSettings(ComposeMessageActivity instance,
      SystemSettings systemSettings) {
    instance.systemSettings = systemSettings;
  }

  @InjectedFieldSignature("com.calvoria.android.application.activity.ComposeMessageActivity.smtpAccountSettings")
  public static void injectSmtpAccountSettings(ComposeMessageActivity instance,
      SMTPAccountSettings smtpAccountSettings) {
    instance.smtpAccountSettings = smtpAccountSettings;
  }

  @InjectedFieldSignature("com.calvoria.android.application.activity.ComposeMessageActivity.accountSettings")
  public static void injectAccountSettings(ComposeMessageActivity instance,
      AccountSettings accountSettings) {
    instance.accountSettings = accountSettings;
  }

  @InjectedFieldSignature("com.calvoria.android.application.activity.ComposeMessageActivity.smimeSettings")
  public static void injectSmimeSettings(ComposeMessageActivity instance,
      SMIMESettings smimeSettings) {
    instance.smimeSettings = smimeSettings;
  }

  @InjectedFieldSignature("com.calvoria.android.application.activity.ComposeMessageActivity.personalCertificateManager")
  public static void injectPersonalCertificateManager(ComposeMessageActivity instance,
      PersonalCertificateManager personalCertificateManager) {
    instance.personalCertificateManager = personalCertificateManager;
  }

  @InjectedFieldSignature("com.calvoria.android.application.activity.ComposeMessageActivity.mailResolver")
  public static void injectMailResolver(ComposeMessageActivity instance,
      MailResolver mailResolver) {
    instance.mailResolver = mailResolver;
  }

  @InjectedFieldSignature("com.calvoria.android.application.activity.ComposeMessageActivity.contentResolver")
  public static void injectContentResolver(ComposeMessageActivity instance,
      ContentResolver contentResolver) {
    instance.contentResolver = contentResolver;
  }

  @InjectedFieldSignature("com.calvoria.android.application.activity.ComposeMessageActivity.messageCache")
  public static void injectMessageCache(ComposeMessageActivity instance,
      MessageCache messageCache) {
    instance.messageCache = messageCache;
  }

  @InjectedFieldSignature("com.calvoria.android.application.activity.ComposeMessageActivity.messageHandlerChain")
  public static void injectMessageHandlerChain(ComposeMessageActivity instance,
      MessageHandlerChain messageHandlerChain) {
    instance.messageHandlerChain = messageHandlerChain;
  }

  @InjectedFieldSignature("com.calvoria.android.application.activity.ComposeMessageActivity.calvoriaConst")
  public static void injectCalvoriaConst(ComposeMessageActivity instance, CalvoriaConst calvoriaConst) {
    instance.calvoriaConst = calvoriaConst;
  }

  @InjectedFieldSignature("com.calvoria.android.application.activity.ComposeMessageActivity.intentBuilder")
  public static void injectIntentBuilder(ComposeMessageActivity instance,
      IntentBuilder intentBuilder) {
    instance.intentBuilder = intentBuilder;
  }

  @InjectedFieldSignature("com.calvoria.android.application.activity.ComposeMessageActivity.oAuthSender")
  public static void injectOAuthSender(ComposeMessageActivity instance, OAuthSender oAuthSender) {
    instance.oAuthSender = oAuthSender;
  }

  @InjectedFieldSignature("com.calvoria.android.application.activity.ComposeMessageActivity.javamailSender")
  public static void injectJavamailSender(ComposeMessageActivity instance,
      JavamailSender javamailSender) {
    instance.javamailSender = javamailSender;
  }
}
