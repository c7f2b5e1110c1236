/*
 * Declares the single hook through which a CRLDetailsActivity receives its injected dependencies.
 */
package com.calvoria.android.application.activity;

public interface CRLDetailsActivity_GeneratedInjector {
  void injectCRLDetailsActivity(CRLDetailsActivity cRLDetailsActivity);
}
