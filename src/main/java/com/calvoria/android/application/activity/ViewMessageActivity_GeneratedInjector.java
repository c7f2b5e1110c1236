/*
 * Declares the injection entry point for a ViewMessageActivity instance.
 */
package com.calvoria.android.application.activity;

public interface ViewMessageActivity_GeneratedInjector {
  void injectViewMessageActivity(ViewMessageActivity viewMessageActivity);
}
