/*
 * Fills the settings and log manager fields of a GeneralSettingsActivity for Dagger. Each
 * injectMembers call pulls one value from each stored Provider, settings first and then the log
 * manager. It passes each value to a static setter that assigns the field directly. create is a
 * factory equivalent to the constructor.
 */
package com.calvoria.android.application.activity;

import com.calvoria.android.application.settings.SystemSettings;
import com.calvoria.android.common.logging.LogManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GeneralSettingsActivity_MembersInjector implements MembersInjector<GeneralSettingsActivity> {
  private final Provider<SystemSettings> settingsProvider;

  private final Provider<LogManager> logManagerProvider;

  public GeneralSettingsActivity_MembersInjector(Provider<SystemSettings> settingsProvider,
      Provider<LogManager> logManagerProvider) {
    this.settingsProvider = settingsProvider;
    this.logManagerProvider = logManagerProvider;
  }

  public static MembersInjector<GeneralSettingsActivity> create(
      Provider<SystemSettings> settingsProvider, Provider<LogManager> logManagerProvider) {
    return new GeneralSettingsActivity_MembersInjector(settingsProvider, logManagerProvider);
  }

  @Override
  public void injectMembers(GeneralSettingsActivity instance) {
    // onCreate reads settings right after super.onCreate to fill the widgets, so this injection
    // has to have run by then.
    injectSettings(instance, settingsProvider.get());
    injectLogManager(instance, logManagerProvider.get());
  }

  public static void injectSettings(GeneralSettingsActivity instance, SystemSettings settings) {
    instance.settings = settings;
  }

  public static void injectLogManager(GeneralSettingsActivity instance, LogManager logManager) {
    instance.logManager = logManager;
  }
}
