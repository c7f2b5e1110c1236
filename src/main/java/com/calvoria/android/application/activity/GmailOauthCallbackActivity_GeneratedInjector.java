/*
 * Declares the single hook that injects the fields of a GmailOauthCallbackActivity.
 */
package com.calvoria.android.application.activity;

public interface GmailOauthCallbackActivity_GeneratedInjector {
  void injectGmailOauthCallbackActivity(GmailOauthCallbackActivity gmailOauthCallbackActivity);
}
