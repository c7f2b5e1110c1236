/*
 * Fills the three injected fields of GmailAccountWizardActivity from their providers.
 * injectMembers asks each provider once per call, in the order smtpSettings, smimeSettings,
 * accountSettings. It passes each value to a static setter that writes the field directly, so
 * these fields cannot be private. The static create method and the constructor build the same
 * injector.
 */
package com.calvoria.android.application.wizard;

import com.calvoria.android.application.settings.AccountSettings;
import com.calvoria.android.application.settings.SMIMESettings;
import com.calvoria.android.application.settings.SMTPAccountSettings;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GmailAccountWizardActivity_MembersInjector implements MembersInjector<GmailAccountWizardActivity> {
  private final Provider<SMTPAccountSettings> smtpSettingsProvider;

  private final Provider<SMIMESettings> smimeSettingsProvider;

  private final Provider<AccountSettings> accountSettingsProvider;

  public GmailAccountWizardActivity_MembersInjector(
      Provider<SMTPAccountSettings> smtpSettingsProvider,
      Provider<SMIMESettings> smimeSettingsProvider,
      Provider<AccountSettings> accountSettingsProvider) {
    this.smtpSettingsProvider = smtpSettingsProvider;
    this.smimeSettingsProvider = smimeSettingsProvider;
    this.accountSettingsProvider = accountSettingsProvider;
  }

  public static MembersInjector<GmailAccountWizardActivity> create(
      Provider<SMTPAccountSettings> smtpSettingsProvider,
      Provider<SMIMESettings> smimeSettingsProvider,
      Provider<AccountSettings> accountSettingsProvider) {
    return new GmailAccountWizardActivity_MembersInjector(smtpSettingsProvider, smimeSettingsProvider, accountSettingsProvider);
  }

  // Every call fetches from all three providers, so the scopes of the bound types decide whether
  // instances are shared.
  @Override
  public void injectMembers(GmailAccountWizardActivity instance) {
    injectSmtpSettings(instance, smtpSettingsProvider.get());
    injectSmimeSettings(instance, smimeSettingsProvider.get());
    injectAccountSettings(instance, accountSettingsProvider.get());
  }

  // Each static setter can be used alone to inject one field; its annotation names the field it
  // writes.
  @InjectedFieldSignature("com.calvoria.android.application.wizard.GmailAccountWizardActivity.smtpSettings")
  public static void injectSmtpSettings(GmailAccountWizardActivity instance,
      SMTPAccountSettings smtpSettings) {
    instance.smtpSettings = smtpSettings;
  }

  @InjectedFieldSignature("com.calvoria.android.application.wizard.GmailAccountWizardActivity.smimeSettings")
  public static void injectSmimeSettings(GmailAccountWizardActivity instance,
      SMIMESettings smimeSettings) {
    instance.smimeSettings = smimeSettings;
  }

  @InjectedFieldSignature("com.calvoria.android.application.wizard.GmailAccountWizardActivity.accountSettings")
  public static void injectAccountSettings(GmailAccountWizardActivity instance,
      AccountSettings accountSettings) {
    instance.accountSettings = accountSettings;
  }
}
