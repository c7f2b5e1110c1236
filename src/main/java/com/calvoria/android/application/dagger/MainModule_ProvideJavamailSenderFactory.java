/*
 * Supplies a JavamailSender by passing the SMTPAccountSettings obtained from its provider to
 * MainModule.provideJavamailSender.
 */
package com.calvoria.android.application.dagger;

import com.calvoria.android.application.javamailsend.JavamailSender;
import com.calvoria.android.application.settings.SMTPAccountSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainModule_ProvideJavamailSenderFactory implements Factory<JavamailSender> {
  private final MainModule module;

  private final Provider<SMTPAccountSettings> smtpAccountSettingsProvider;

  public MainModule_ProvideJavamailSenderFactory(
      MainModule module, Provider<SMTPAccountSettings> smtpAccountSettingsProvider) {
    this.module = module;
    this.smtpAccountSettingsProvider = smtpAccountSettingsProvider;
  }

  @Override
  public JavamailSender get() {
    // The settings are resolved when get() is called, so a sender built later gets whatever the
    // settings provider yields at that time.
    return provideJavamailSender(module, smtpAccountSettingsProvider.get());
  }

  public static MainModule_ProvideJavamailSenderFactory create(
      MainModule module, Provider<SMTPAccountSettings> smtpAccountSettingsProvider) {
    // create only wraps the constructor, and neither resolves the settings provider.
    return new MainModule_ProvideJavamailSenderFactory(module, smtpAccountSettingsProvider);
  }

  public static JavamailSender provideJavamailSender(MainModule instance,
      SMTPAccountSettings smtpAccountSettings) {
    // If the module returns null, checkNotNullFromProvides throws instead of returning it.
    return Preconditions.checkNotNullFromProvides(instance.provideJavamailSender(smtpAccountSettings));
  }
}
