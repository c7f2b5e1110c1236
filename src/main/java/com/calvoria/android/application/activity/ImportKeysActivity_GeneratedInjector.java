/*
 * Hilt entry point declaring how ImportKeysActivity gets its fields injected within the activity
 * component.
 */
package com.calvoria.android.application.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface ImportKeysActivity_GeneratedInjector {
  void injectImportKeysActivity(ImportKeysActivity importKeysActivity);
}
