/*
 * Declares the one method used to inject a CertificateViewActivity.
 */
package com.calvoria.android.application.activity;

public interface CertificateViewActivity_GeneratedInjector {
  void injectCertificateViewActivity(CertificateViewActivity certificateViewActivity);
}
