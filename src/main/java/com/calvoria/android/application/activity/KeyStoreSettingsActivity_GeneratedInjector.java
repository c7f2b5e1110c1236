/*
 * Declares the hook that injects a KeyStoreSettingsActivity's dependencies.
 */
package com.calvoria.android.application.activity;

public interface KeyStoreSettingsActivity_GeneratedInjector {
  void injectKeyStoreSettingsActivity(KeyStoreSettingsActivity keyStoreSettingsActivity);
}
