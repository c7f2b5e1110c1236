/*
 * Injects the account settings object into the settings screen. injectMembers takes a value from
 * the held provider on each call and assigns the field through the static helper.
 */
package com.calvoria.android.application.activity;

import com.calvoria.android.application.settings.AccountSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AccountSettingsActivity_MembersInjector implements MembersInjector<AccountSettingsActivity> {
  private final Provider<AccountSettings> settingsProvider;

  public AccountSettingsActivity_MembersInjector(Provider<AccountSettings> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<AccountSettingsActivity> create(
      Provider<AccountSettings> settingsProvider) {
    return new AccountSettingsActivity_MembersInjector(settingsProvider);
  }

  @Override
  public void injectMembers(AccountSettingsActivity instance) {
    injectSettings(instance, settingsProvider.get());
  }

  /**
   * Assigns the field directly, so the activity's settings field must stay non-private.
   */
  public static void injectSettings(AccountSettingsActivity instance, AccountSettings settings) {
    instance.settings = settings;
  }
}
