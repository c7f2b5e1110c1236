/*
 * Declares the one method that injects dependencies into the account settings screen.
 */
package com.calvoria.android.application.activity;

public interface AccountSettingsActivity_GeneratedInjector {
  void injectAccountSettingsActivity(AccountSettingsActivity accountSettingsActivity);
}
