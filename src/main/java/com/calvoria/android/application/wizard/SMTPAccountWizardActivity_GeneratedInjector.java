/*
 * Declares the one method that injects dependencies into an SMTPAccountWizardActivity.
 */
package com.calvoria.android.application.wizard;

public interface SMTPAccountWizardActivity_GeneratedInjector {
  void injectSMTPAccountWizardActivity(SMTPAccountWizardActivity smtpAccountWizardActivity);
}
