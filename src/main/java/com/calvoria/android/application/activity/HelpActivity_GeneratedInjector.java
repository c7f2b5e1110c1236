/*
 * Declares the single hook that injects the fields of a HelpActivity.
 */
package com.calvoria.android.application.activity;

public interface HelpActivity_GeneratedInjector {
  void injectHelpActivity(HelpActivity helpActivity);
}
