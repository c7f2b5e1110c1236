/*
 * Component-side method that fills an ExportKeyActivity's injected fields.
 */
package com.calvoria.android.application.activity;

public interface ExportKeyActivity_GeneratedInjector {
  void injectExportKeyActivity(ExportKeyActivity exportKeyActivity);
}
