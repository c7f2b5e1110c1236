package com.calvoria.android.application.activity;

/**
 * This is generated class, DO NOT MODIFY!
 */
public interface ImportCertificatesActivity_GeneratedInjector {
  void injectImportCertificatesActivity(ImportCertificatesActivity importCertificatesActivity);
}
