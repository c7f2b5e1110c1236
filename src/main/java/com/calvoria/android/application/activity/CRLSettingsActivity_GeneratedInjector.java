/*
 * A one-method interface whose implementation receives a CRLSettingsActivity to set its injected
 * fields.
 */
package com.calvoria.android.application.activity;

public interface CRLSettingsActivity_GeneratedInjector {
  void injectCRLSettingsActivity(CRLSettingsActivity crlSettingsActivity);
}
