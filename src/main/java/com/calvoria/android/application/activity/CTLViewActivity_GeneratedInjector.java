/*
 * Declares the one method used to inject a CTLViewActivity.
 */
package com.calvoria.android.application.activity;

public interface CTLViewActivity_GeneratedInjector {
  void injectCTLViewActivity(CTLViewActivity CTLViewActivity);
}
