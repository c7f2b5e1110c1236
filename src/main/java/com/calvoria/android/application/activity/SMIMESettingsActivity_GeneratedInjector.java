/*
 * Hilt entry point for injecting an SMIMESettingsActivity instance.
 */
package com.calvoria.android.application.activity;

public interface SMIMESettingsActivity_GeneratedInjector {
  void injectSMIMESettingsActivity(SMIMESettingsActivity smimeSettingsActivity);
}
