/*
 * Sets CRLSettingsActivity's settings field from a Provider. The constructor or create keeps the
 * provider. Each injectMembers call fetches one CRLSettings from it and passes it to
 * injectSettings, which assigns the field.
 */
package com.calvoria.android.application.activity;

import com.calvoria.android.application.settings.CRLSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CRLSettingsActivity_MembersInjector implements MembersInjector<CRLSettingsActivity> {
  private final Provider<CRLSettings> settingsProvider;

  public CRLSettingsActivity_MembersInjector(Provider<CRLSettings> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<CRLSettingsActivity> create(Provider<CRLSettings> settingsProvider) {
    return new CRLSettingsActivity_MembersInjector(settingsProvider);
  }

  @Override
  public void injectMembers(CRLSettingsActivity instance) {
    injectSettings(instance, settingsProvider.get());
  }

  public static void injectSettings(CRLSettingsActivity instance, CRLSettings settings) {
    // Direct assignment works because the field is package-private and this class is in the same
    // package.
    instance.settings = settings;
  }
}
