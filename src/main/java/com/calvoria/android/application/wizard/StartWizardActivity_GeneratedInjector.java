/*
 * Declares the one method that injects dependencies into a StartWizardActivity.
 */
package com.calvoria.android.application.wizard;

public interface StartWizardActivity_GeneratedInjector {
  void injectStartWizardActivity(StartWizardActivity startWizardActivity);
}
