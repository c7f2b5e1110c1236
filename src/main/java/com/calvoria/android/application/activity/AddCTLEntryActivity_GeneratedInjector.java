/*
 * Declares the single hook through which an AddCTLEntryActivity receives its injected
 * dependencies.
 */
package com.calvoria.android.application.activity;

public interface AddCTLEntryActivity_GeneratedInjector {
  void injectAddCTLEntryActivity(AddCTLEntryActivity addCTLEntryActivity);
}
