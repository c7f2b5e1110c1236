/*
 * Hilt entry point in the activity component through which the container injects a
 * CertificateWizardActivity.
 */
package com.calvoria.android.application.wizard;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface CertificateWizardActivity_GeneratedInjector {
  void injectCertificateWizardActivity(CertificateWizardActivity certificateWizardActivity);
}
