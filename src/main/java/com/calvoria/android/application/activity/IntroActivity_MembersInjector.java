/*
 * Dagger members injector for IntroActivity. Each injectMembers call takes a value from its single
 * provider and assigns it to the activity's systemSettings field.
 */
package com.calvoria.android.application.activity;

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
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class IntroActivity_MembersInjector implements MembersInjector<IntroActivity> {
  private final Provider<SystemSettings> systemSettingsProvider;

  public IntroActivity_MembersInjector(Provider<SystemSettings> systemSettingsProvider) {
    this.systemSettingsProvider = systemSettingsProvider;
  }

  public static MembersInjector<IntroActivity> create(
      Provider<SystemSettings> systemSettingsProvider) {
    return new IntroActivity_MembersInjector(systemSettingsProvider);
  }

  @Override
  public void injectMembers(IntroActivity instance) {
    injectSystemSettings(instance, systemSettingsProvider.get());
  }

  // Static so the field can be set directly; the annotation records which field it writes.
  @InjectedFieldSignature("com.calvoria.android.application.activity.IntroActivity.systemSettings")
  public static void injectSystemSettings(IntroActivity instance, SystemSettings systemSettings) {
    instance.systemSettings = systemSettings;
  }
}
