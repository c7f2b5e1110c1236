/*
 * Declares the one method used to inject a CertificateDetailsActivity.
 */
package com.calvoria.android.application.activity;

public interface CertificateDetailsActivity_GeneratedInjector {
  void injectCertificateDetailsActivity(
      CertificateDetailsActivity certificateDetailsActivity);
}
