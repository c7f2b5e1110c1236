package com.calvoria.android.application.activity;

/**
 * This is generated class, DO NOT MODIFY!
 */
public interface ImportCertificateActivity_GeneratedInjector {
  void injectImportCertificateActivity(ImportCertificateActivity importCertificateActivity);
}
