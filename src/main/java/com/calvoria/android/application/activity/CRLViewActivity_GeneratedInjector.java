/*
 * A one-method interface whose implementation receives a CRLViewActivity to set its injected
 * fields.
 */
package com.calvoria.android.application.activity;

public interface CRLViewActivity_GeneratedInjector {
  void injectCRLViewActivity(CRLViewActivity crlViewActivity);
}
