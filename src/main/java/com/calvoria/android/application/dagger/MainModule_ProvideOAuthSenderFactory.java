/*
 * Supplies an OAuthSender made by MainModule from the AccountSettings current at each get().
 * Settings are fetched from their provider every time and the module method runs again on every
 * call, so nothing is retained between calls.
 */
package com.calvoria.android.application.dagger;

import com.calvoria.android.application.oauth.OAuthSender;
import com.calvoria.android.application.settings.AccountSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainModule_ProvideOAuthSenderFactory implements Factory<OAuthSender> {
  private final MainModule module;

  private final Provider<AccountSettings> accountSettingsProvider;

  public MainModule_ProvideOAuthSenderFactory(
      MainModule module, Provider<AccountSettings> accountSettingsProvider) {
    this.module = module;
    this.accountSettingsProvider = accountSettingsProvider;
  }

  @Override
  public OAuthSender get() {
    return provideOAuthSender(module, accountSettingsProvider.get());
  }

  public static MainModule_ProvideOAuthSenderFactory create(
      MainModule module, Provider<AccountSettings> accountSettingsProvider) {
    return new MainModule_ProvideOAuthSenderFactory(module, accountSettingsProvider);
  }

  /**
   * Static entry used by get(). Preconditions.checkNotNullFromProvides makes a null result fail
   * with NullPointerException instead of propagating.
   */
  public static OAuthSender provideOAuthSender(MainModule module, AccountSettings accountSettings) {
    return Preconditions.checkNotNullFromProvides(module.provideOAuthSender(accountSettings));
  }
}
