/*
 * Declares the single hook that injects the fields of an ImportCRLsActivity.
 */
package com.calvoria.android.application.activity;

public interface ImportCRLsActivity_GeneratedInjector {
  void injectImportCRLsActivity(ImportCRLsActivity importCRLsActivity);
}
