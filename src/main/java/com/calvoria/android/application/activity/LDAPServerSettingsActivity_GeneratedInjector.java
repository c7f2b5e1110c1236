/*
 * Declares the single method through which LDAPServerSettingsActivity receives its injected
 * fields.
 */
package com.calvoria.android.application.activity;

public interface LDAPServerSettingsActivity_GeneratedInjector {
  void injectLDAPServerSettingsActivity(LDAPServerSettingsActivity ldapServerSettingsActivity);
}
