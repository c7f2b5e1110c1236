/*
 * Hilt entry point for injecting a NotRegisteredActivity instance.
 */
package com.calvoria.android.application.activity;

public interface NotRegisteredActivity_GeneratedInjector {
  void injectNotRegisteredActivity(NotRegisteredActivity notRegisteredActivity);
}
