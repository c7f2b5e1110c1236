/*
 * Hilt entry point in the activity component through which the container injects an
 * AccountWizardActivity's fields.
 */
package com.calvoria.android.application.wizard;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface AccountWizardActivity_GeneratedInjector {
  void injectAccountWizardActivity(AccountWizardActivity accountWizardActivity);
}
