/*
 * Hilt entry point in the activity component through which the container injects a
 * FinishWizardActivity's fields.
 */
package com.calvoria.android.application.wizard;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface FinishWizardActivity_GeneratedInjector {
  void injectFinishWizardActivity(FinishWizardActivity finishWizardActivity);
}
