/*
 * Fills the three injected fields of FinishWizardActivity from their providers. injectMembers asks
 * each provider once per call, in the order prefs, systemSettings, addDefaultLDAPServersTask. It
 * hands each value to a static setter that writes the field directly, so none of these fields can
 * be private. The static create method and the constructor build the same injector.
 */
package com.calvoria.android.application.wizard;

import android.content.SharedPreferences;

import com.calvoria.android.application.dagger.AddDefaultLDAPServersTask;
import com.calvoria.android.application.settings.SystemSettings;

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
public final class FinishWizardActivity_MembersInjector implements MembersInjector<FinishWizardActivity> {
  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<SystemSettings> systemSettingsProvider;

  private final Provider<AddDefaultLDAPServersTask> addDefaultLDAPServersTaskProvider;

  public FinishWizardActivity_MembersInjector(Provider<SharedPreferences> prefsProvider,
      Provider<SystemSettings> systemSettingsProvider,
      Provider<AddDefaultLDAPServersTask> addDefaultLDAPServersTaskProvider) {
    this.prefsProvider = prefsProvider;
    this.systemSettingsProvider = systemSettingsProvider;
    this.addDefaultLDAPServersTaskProvider = addDefaultLDAPServersTaskProvider;
  }

  public static MembersInjector<FinishWizardActivity> create(
      Provider<SharedPreferences> prefsProvider, Provider<SystemSettings> systemSettingsProvider,
      Provider<AddDefaultLDAPServersTask> addDefaultLDAPServersTaskProvider) {
    return new FinishWizardActivity_MembersInjector(prefsProvider, systemSettingsProvider, addDefaultLDAPServersTaskProvider);
  }

  // Every call fetches from all three providers, so the scopes of the bound types decide whether
  // separate activities share instances.
  @Override
  public void injectMembers(FinishWizardActivity instance) {
    injectPrefs(instance, prefsProvider.get());
    injectSystemSettings(instance, systemSettingsProvider.get());
    injectAddDefaultLDAPServersTask(instance, addDefaultLDAPServersTaskProvider.get());
  }

  // Each static setter can be used alone to inject one field; its annotation names the field it
  // writes.
  @InjectedFieldSignature("com.calvoria.android.application.wizard.FinishWizardActivity.prefs")
  public static void injectPrefs(FinishWizardActivity instance, SharedPreferences prefs) {
    instance.prefs = prefs;
  }

  @InjectedFieldSignature("com.calvoria.android.application.wizard.FinishWizardActivity.systemSettings")
  public static void injectSystemSettings(FinishWizardActivity instance,
      SystemSettings systemSettings) {
    instance.systemSettings = systemSettings;
  }

  @InjectedFieldSignature("com.calvoria.android.application.wizard.FinishWizardActivity.addDefaultLDAPServersTask")
  public static void injectAddDefaultLDAPServersTask(FinishWizardActivity instance,
      AddDefaultLDAPServersTask addDefaultLDAPServersTask) {
    instance.addDefaultLDAPServersTask = addDefaultLDAPServersTask;
  }
}
