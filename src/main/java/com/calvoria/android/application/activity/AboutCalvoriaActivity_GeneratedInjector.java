/*
 * Declares the one method that injects dependencies into the about screen.
 */
package com.calvoria.android.application.activity;

public interface AboutCalvoriaActivity_GeneratedInjector {
  void injectAboutCalvoriaActivity(AboutCalvoriaActivity aboutCalvoriaActivity);
}
