/*
 * Hilt entry point for injecting an SMTPAccountSettingsActivity instance.
 */
package com.calvoria.android.application.activity;

public interface SMTPAccountSettingsActivity_GeneratedInjector {
  void injectSMTPAccountSettingsActivity(SMTPAccountSettingsActivity smtpAccountSettingsActivity);
}
