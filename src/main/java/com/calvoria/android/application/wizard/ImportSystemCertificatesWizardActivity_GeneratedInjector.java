/*
 * Declares the single method that fills an ImportSystemCertificatesWizardActivity's injected
 * fields.
 */
package com.calvoria.android.application.wizard;

public interface ImportSystemCertificatesWizardActivity_GeneratedInjector {
  void injectImportSystemCertificatesWizardActivity(
      ImportSystemCertificatesWizardActivity importSystemCertificatesWizardActivity);
}
