/*
 * Declares the single method through which LDAPServerSettingsListActivity receives its injected
 * fields.
 */
package com.calvoria.android.application.activity;

public interface LDAPServerSettingsListActivity_GeneratedInjector {
  void injectLDAPServerSettingsListActivity(
      LDAPServerSettingsListActivity ldapServerSettingsListActivity);
}
