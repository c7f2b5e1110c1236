/*
 * Declares the entry point, installed in the activity component, through which dependencies are
 * injected into the search activity's @Inject fields.
 */
package com.calvoria.android.application.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface SearchCertificatesActivity_GeneratedInjector {
  void injectSearchCertificatesActivity(SearchCertificatesActivity searchCertificatesActivity);
}
