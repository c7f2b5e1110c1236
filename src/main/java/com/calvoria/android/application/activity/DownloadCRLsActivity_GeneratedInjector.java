/*
 * Component-side method that fills a DownloadCRLsActivity's injected fields.
 */
package com.calvoria.android.application.activity;

public interface DownloadCRLsActivity_GeneratedInjector {
  void injectDownloadCRLsActivity(DownloadCRLsActivity downloadCRLsActivity);
}
