/*
 * Declares the single hook that injects the fields of a GeneralSettingsActivity.
 */
package com.calvoria.android.application.activity;

public interface GeneralSettingsActivity_GeneratedInjector {
  void injectGeneralSettingsActivity(GeneralSettingsActivity generalSettingsActivity);
}
