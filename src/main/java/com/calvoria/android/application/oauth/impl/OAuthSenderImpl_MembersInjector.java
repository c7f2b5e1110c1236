/*
 * Assigns the two injectable fields of an OAuthSenderImpl from providers, either through
 * injectMembers or through the static per-field setters.
 */
package com.calvoria.android.application.oauth.impl;

import com.calvoria.android.application.settings.AccountSettings;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class OAuthSenderImpl_MembersInjector implements MembersInjector<OAuthSenderImpl> {
  private final Provider<ObjectMapper> mapperProvider;

  private final Provider<AccountSettings> accountSettingsProvider;

  public OAuthSenderImpl_MembersInjector(Provider<ObjectMapper> mapperProvider,
      Provider<AccountSettings> accountSettingsProvider) {
    this.mapperProvider = mapperProvider;
    this.accountSettingsProvider = accountSettingsProvider;
  }

  public static MembersInjector<OAuthSenderImpl> create(Provider<ObjectMapper> mapperProvider,
      Provider<AccountSettings> accountSettingsProvider) {
    return new OAuthSenderImpl_MembersInjector(mapperProvider, accountSettingsProvider);
  }

  @Override
  public void injectMembers(OAuthSenderImpl instance) {
    // Each injection pulls fresh values from both providers and overwrites what the
    // OAuthSenderImpl constructor set, mapper first, then account settings.
    injectMapper(instance, mapperProvider.get());
    injectAccountSettings(instance, accountSettingsProvider.get());
  }

  // Direct field writes work because mapper and accountSettings are protected or package-private
  // and this class shares their package.
  public static void injectMapper(OAuthSenderImpl instance, ObjectMapper mapper) {
    instance.mapper = mapper;
  }

  public static void injectAccountSettings(OAuthSenderImpl instance,
      AccountSettings accountSettings) {
    instance.accountSettings = accountSettings;
  }
}
