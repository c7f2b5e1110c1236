/*
 * Supplies a StartWizardActivity with its SystemSettings: injectMembers calls get() on the stored
 * provider once per injection and assigns the result through injectSystemSettings, which writes
 * the activity's package-private field directly. The settings must be in place before the cancel
 * dialog's handler uses them.
 */
package com.calvoria.android.application.wizard;

import com.calvoria.android.application.settings.SystemSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StartWizardActivity_MembersInjector implements MembersInjector<StartWizardActivity> {
  private final Provider<SystemSettings> systemSettingsProvider;

  public StartWizardActivity_MembersInjector(Provider<SystemSettings> systemSettingsProvider) {
    this.systemSettingsProvider = systemSettingsProvider;
  }

  public static MembersInjector<StartWizardActivity> create(
      Provider<SystemSettings> systemSettingsProvider) {
    return new StartWizardActivity_MembersInjector(systemSettingsProvider);
  }

  @Override
  public void injectMembers(StartWizardActivity instance) {
    injectSystemSettings(instance, systemSettingsProvider.get());
  }

  public static void injectSystemSettings(StartWizardActivity instance,
      SystemSettings systemSettings) {
    instance.systemSettings = systemSettings;
  }
}
