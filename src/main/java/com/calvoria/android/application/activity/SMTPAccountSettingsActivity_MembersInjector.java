/*
 * Fills the single @Inject settings field of SMTPAccountSettingsActivity. create() wraps the
 * provider, and injectMembers takes one value from it per call and assigns it through
 * injectSettings, writing the package-visible field directly.
 */
package com.calvoria.android.application.activity;

import com.calvoria.android.application.settings.SMTPAccountSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SMTPAccountSettingsActivity_MembersInjector implements MembersInjector<SMTPAccountSettingsActivity> {
  private final Provider<SMTPAccountSettings> settingsProvider;

  public SMTPAccountSettingsActivity_MembersInjector(
      Provider<SMTPAccountSettings> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<SMTPAccountSettingsActivity> create(
      Provider<SMTPAccountSettings> settingsProvider) {
    return new SMTPAccountSettingsActivity_MembersInjector(settingsProvider);
  }

  // Calls get() on the provider once per injected activity.
  @Override
  public void injectMembers(SMTPAccountSettingsActivity instance) {
    injectSettings(instance, settingsProvider.get());
  }

  public static void injectSettings(SMTPAccountSettingsActivity instance,
      SMTPAccountSettings settings) {
    instance.settings = settings;
  }
}
