/*
 * Sets the OAuthSender field of a GmailOauthCallbackActivity for Dagger. Each injectMembers call
 * takes one value from the stored provider, and the static setter assigns it directly to the
 * package-visible field. create is a factory equal to the constructor.
 */
package com.calvoria.android.application.activity;

import com.calvoria.android.application.oauth.OAuthSender;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GmailOauthCallbackActivity_MembersInjector implements MembersInjector<GmailOauthCallbackActivity> {
  private final Provider<OAuthSender> oAuthSenderProvider;

  public GmailOauthCallbackActivity_MembersInjector(Provider<OAuthSender> oAuthSenderProvider) {
    this.oAuthSenderProvider = oAuthSenderProvider;
  }

  public static MembersInjector<GmailOauthCallbackActivity> create(
      Provider<OAuthSender> oAuthSenderProvider) {
    return new GmailOauthCallbackActivity_MembersInjector(oAuthSenderProvider);
  }

  @Override
  public void injectMembers(GmailOauthCallbackActivity instance) {
    injectOAuthSender(instance, oAuthSenderProvider.get());
  }

  public static void injectOAuthSender(GmailOauthCallbackActivity instance,
      OAuthSender oAuthSender) {
    instance.oAuthSender = oAuthSender;
  }
}
