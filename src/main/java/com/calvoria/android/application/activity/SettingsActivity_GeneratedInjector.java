/*
 * Declares the single method through which a SettingsActivity gets its members injected.
 */
package com.calvoria.android.application.activity;

public interface SettingsActivity_GeneratedInjector {
  void injectSettingsActivity(SettingsActivity settingsActivity);
}
