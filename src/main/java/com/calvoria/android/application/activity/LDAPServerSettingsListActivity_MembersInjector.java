/*
 * Fills the settings manager and layout inflater fields of LDAPServerSettingsListActivity from
 * Dagger providers. injectMembers takes one value from each provider and passes it to that field's
 * static helper, which assigns the package-private field directly.
 */
package com.calvoria.android.application.activity;

import android.view.LayoutInflater;

import com.calvoria.android.common.directory.LDAPServerSettingsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LDAPServerSettingsListActivity_MembersInjector
    implements MembersInjector<LDAPServerSettingsListActivity> {
  private final Provider<LDAPServerSettingsManager> settingsManagerProvider;

  private final Provider<LayoutInflater> inflaterProvider;

  public LDAPServerSettingsListActivity_MembersInjector(
      Provider<LDAPServerSettingsManager> settingsManagerProvider,
      Provider<LayoutInflater> inflaterProvider) {
    this.settingsManagerProvider = settingsManagerProvider;
    this.inflaterProvider = inflaterProvider;
  }

  public static MembersInjector<LDAPServerSettingsListActivity> create(
      Provider<LDAPServerSettingsManager> settingsManagerProvider,
      Provider<LayoutInflater> inflaterProvider) {
    return new LDAPServerSettingsListActivity_MembersInjector(settingsManagerProvider, inflaterProvider);
  }

  @Override
  public void injectMembers(LDAPServerSettingsListActivity instance) {
    // The manager is set before the inflater; each provider's get runs once per injected activity.
    injectSettingsManager(instance, settingsManagerProvider.get());
    injectInflater(instance, inflaterProvider.get());
  }

  public static void injectSettingsManager(LDAPServerSettingsListActivity instance,
      LDAPServerSettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }

  /**
   * Static so that a value can be set without a provider; the activity's adapter uses this
   * inflater for every row it has to create.
   */
  public static void injectInflater(LDAPServerSettingsListActivity instance, LayoutInflater inflater) {
    instance.inflater = inflater;
  }
}
