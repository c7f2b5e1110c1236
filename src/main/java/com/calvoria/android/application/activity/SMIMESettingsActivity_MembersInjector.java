/*
 * Fills the two @Inject fields of SMIMESettingsActivity from the providers it was built with.
 * create() wraps the two providers, and injectMembers asks each provider for a value and assigns
 * it through the static per-field helpers. The helpers write the package-visible fields directly,
 * which is why the fields are not private.
 */
package com.calvoria.android.application.activity;

import com.calvoria.android.application.settings.SMIMESettings;
import com.calvoria.android.application.settings.SMTPAccountSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SMIMESettingsActivity_MembersInjector implements MembersInjector<SMIMESettingsActivity> {
  private final Provider<SMIMESettings> settingsProvider;

  private final Provider<SMTPAccountSettings> smtpAccountSettingsProvider;

  public SMIMESettingsActivity_MembersInjector(Provider<SMIMESettings> settingsProvider,
      Provider<SMTPAccountSettings> smtpAccountSettingsProvider) {
    this.settingsProvider = settingsProvider;
    this.smtpAccountSettingsProvider = smtpAccountSettingsProvider;
  }

  public static MembersInjector<SMIMESettingsActivity> create(
      Provider<SMIMESettings> settingsProvider,
      Provider<SMTPAccountSettings> smtpAccountSettingsProvider) {
    return new SMIMESettingsActivity_MembersInjector(settingsProvider, smtpAccountSettingsProvider);
  }

  // Calls get() on each provider once per injection, S/MIME settings first and then the SMTP
  // account settings.
  @Override
  public void injectMembers(SMIMESettingsActivity instance) {
    injectSettings(instance, settingsProvider.get());
    injectSmtpAccountSettings(instance, smtpAccountSettingsProvider.get());
  }

  // Writes the field directly, which works only because the field is package-visible.
  public static void injectSettings(SMIMESettingsActivity instance, SMIMESettings settings) {
    instance.settings = settings;
  }

  public static void injectSmtpAccountSettings(SMIMESettingsActivity instance,
      SMTPAccountSettings smtpAccountSettings) {
    instance.smtpAccountSettings = smtpAccountSettings;
  }
}
