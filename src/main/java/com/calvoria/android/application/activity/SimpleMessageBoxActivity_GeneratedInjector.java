/*
 * Declares the injection entry point for a SimpleMessageBoxActivity instance.
 */
package com.calvoria.android.application.activity;

public interface SimpleMessageBoxActivity_GeneratedInjector {
  void injectSimpleMessageBoxActivity(SimpleMessageBoxActivity simpleMessageBoxActivity);
}
