/*
 * Sets the one injected field of AccountWizardActivity. injectMembers asks the provider for a
 * value on every call and passes it to a static setter. That setter writes the field directly,
 * which only works because the field is not private.
 */
package com.calvoria.android.application.wizard;

import com.calvoria.android.application.settings.AccountSettings;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AccountWizardActivity_MembersInjector implements MembersInjector<AccountWizardActivity> {
  private final Provider<AccountSettings> accountSettingsProvider;

  public AccountWizardActivity_MembersInjector(
      Provider<AccountSettings> accountSettingsProvider) {
    this.accountSettingsProvider = accountSettingsProvider;
  }

  public static MembersInjector<AccountWizardActivity> create(
      Provider<AccountSettings> accountSettingsProvider) {
    return new AccountWizardActivity_MembersInjector(accountSettingsProvider);
  }

  @Override
  public void injectMembers(AccountWizardActivity instance) {
    injectAccountSettings(instance, accountSettingsProvider.get());
  }

  // The annotation names the field this setter fills; the setter can also be called alone to
  // inject a given instance.
  @InjectedFieldSignature("com.calvoria.android.application.wizard.AccountWizardActivity.accountSettings")
  public static void injectAccountSettings(AccountWizardActivity instance,
      AccountSettings accountSettings) {
    instance.accountSettings = accountSettings;
  }
}
