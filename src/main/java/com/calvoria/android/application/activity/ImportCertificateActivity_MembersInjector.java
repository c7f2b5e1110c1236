/*
 * Fills the five injected fields of ImportCertificateActivity for Dagger. Each field has its own
 * Provider, kept from construction. injectMembers asks every provider for a value and hands it to
 * the matching static inject method, which assigns the field directly, so those fields must stay
 * visible within the package. The static methods can also set a single field on their own, and
 * create is a plain factory for the constructor.
 */
package com.calvoria.android.application.activity;

import android.content.ContentResolver;

import com.calvoria.android.application.settings.SystemSettings;
import com.calvoria.android.common.workflow.KeyAndCertificateWorkflow;

import dagger.MembersInjector;

import javax.inject.Named;
import javax.inject.Provider;

import mitm.common.security.certstore.X509CertStoreExt;
import mitm.common.security.ctl.CTL;

public final class ImportCertificateActivity_MembersInjector implements MembersInjector<ImportCertificateActivity> {
  private final Provider<KeyAndCertificateWorkflow> certificatesWorkflowProvider;

  private final Provider<CTL> ctlProvider;

  private final Provider<ContentResolver> contentResolverProvider;

  private final Provider<X509CertStoreExt> tempStoreProvider;

  private final Provider<SystemSettings> systemSettingsProvider;

  public ImportCertificateActivity_MembersInjector(
      Provider<KeyAndCertificateWorkflow> certificatesWorkflowProvider, Provider<CTL> ctlProvider,
      Provider<ContentResolver> contentResolverProvider,
      Provider<X509CertStoreExt> tempStoreProvider,
      Provider<SystemSettings> systemSettingsProvider) {
    // Providers are stored, not called, so no dependency is obtained until injectMembers runs.
    this.certificatesWorkflowProvider = certificatesWorkflowProvider;
    this.ctlProvider = ctlProvider;
    this.contentResolverProvider = contentResolverProvider;
    this.tempStoreProvider = tempStoreProvider;
    this.systemSettingsProvider = systemSettingsProvider;
  }

  public static MembersInjector<ImportCertificateActivity> create(
      Provider<KeyAndCertificateWorkflow> certificatesWorkflowProvider, Provider<CTL> ctlProvider,
      Provider<ContentResolver> contentResolverProvider,
      Provider<X509CertStoreExt> tempStoreProvider,
      Provider<SystemSettings> systemSettingsProvider) {
    return new ImportCertificateActivity_MembersInjector(certificatesWorkflowProvider, ctlProvider, contentResolverProvider, tempStoreProvider, systemSettingsProvider);
  }

  @Override
  public void injectMembers(ImportCertificateActivity instance) {
    // get() is called again on every injection, so whether two activities receive the same
    // instance depends on how each binding is scoped.
    injectCertificatesWorkflow(instance, certificatesWorkflowProvider.get());
    injectCtl(instance, ctlProvider.get());
    injectContentResolver(instance, contentResolverProvider.get());
    injectTempStore(instance, tempStoreProvider.get());
    injectSystemSettings(instance, systemSettingsProvider.get());
  }

  public static void injectCertificatesWorkflow(ImportCertificateActivity instance,
      KeyAndCertificateWorkflow certificatesWorkflow) {
    instance.certificatesWorkflow = certificatesWorkflow;
  }

  public static void injectCtl(ImportCertificateActivity instance, CTL ctl) {
    instance.ctl = ctl;
  }

  public static void injectContentResolver(ImportCertificateActivity instance,
      ContentResolver contentResolver) {
    instance.contentResolver = contentResolver;
  }

  @Named("temp")
  public static void injectTempStore(ImportCertificateActivity instance,
      X509CertStoreExt tempStore) {
    instance.tempStore = tempStore;
  }

  public static void injectSystemSettings(ImportCertificateActivity instance,
      SystemSettings systemSettings) {
    instance.systemSettings = systemSettings;
  }
}
