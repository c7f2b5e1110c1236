/*
 * Fills the three injected fields of an ExportKeyActivity for Dagger: the KeyAndCertStore, the
 * KeyAndCertificateWorkflow and the SystemSettings. The constructor, or the equivalent create
 * factory, keeps one Provider per field. Each injectMembers call asks each provider for one value,
 * in the order store, workflow, settings, and hands it to the matching static setter. Each setter
 * writes straight into the activity's field and can also be called on its own to set just that
 * field.
 */
package com.calvoria.android.application.activity;

import com.calvoria.android.application.settings.SystemSettings;
import com.calvoria.android.common.workflow.KeyAndCertificateWorkflow;

import dagger.MembersInjector;

import javax.inject.Provider;

import mitm.common.security.KeyAndCertStore;

public final class ExportKeyActivity_MembersInjector implements MembersInjector<ExportKeyActivity> {
  /**
   * Every injectMembers call consults the providers afresh, so whether two activities share one
   * instance depends on the provider's binding, not on this class.
   */
  private final Provider<KeyAndCertStore> keyAndCertStoreProvider;

  private final Provider<KeyAndCertificateWorkflow> keyAndCertificateWorkflowProvider;

  private final Provider<SystemSettings> systemSettingsProvider;

  public ExportKeyActivity_MembersInjector(Provider<KeyAndCertStore> keyAndCertStoreProvider,
      Provider<KeyAndCertificateWorkflow> keyAndCertificateWorkflowProvider,
      Provider<SystemSettings> systemSettingsProvider) {
    this.keyAndCertStoreProvider = keyAndCertStoreProvider;
    this.keyAndCertificateWorkflowProvider = keyAndCertificateWorkflowProvider;
    this.systemSettingsProvider = systemSettingsProvider;
  }

  public static MembersInjector<ExportKeyActivity> create(
      Provider<KeyAndCertStore> keyAndCertStoreProvider,
      Provider<KeyAndCertificateWorkflow> keyAndCertificateWorkflowProvider,
      Provider<SystemSettings> systemSettingsProvider) {
    return new ExportKeyActivity_MembersInjector(keyAndCertStoreProvider, keyAndCertificateWorkflowProvider, systemSettingsProvider);
  }

  @Override
  public void injectMembers(ExportKeyActivity instance) {
    injectKeyAndCertStore(instance, keyAndCertStoreProvider.get());
    injectKeyAndCertificateWorkflow(instance, keyAndCertificateWorkflowProvider.get());
    injectSystemSettings(instance, systemSettingsProvider.get());
  }

  public static void injectKeyAndCertStore(ExportKeyActivity instance,
      KeyAndCertStore keyAndCertStore) {
    // The field is assigned directly with no null check, so it must stay visible from this
    // package.
    instance.keyAndCertStore = keyAndCertStore;
  }

  public static void injectKeyAndCertificateWorkflow(ExportKeyActivity instance,
      KeyAndCertificateWorkflow keyAndCertificateWorkflow) {
    instance.keyAndCertificateWorkflow = keyAndCertificateWorkflow;
  }

  public static void injectSystemSettings(ExportKeyActivity instance,
      SystemSettings systemSettings) {
    instance.systemSettings = systemSettings;
  }
}
