/*
 * Declares the one method used to inject a ComposeMessageActivity.
 */
package com.calvoria.android.application.activity;

public interface ComposeMessageActivity_GeneratedInjector {
  void injectComposeMessageActivity(ComposeMessageActivity composeMessageActivity);
}
