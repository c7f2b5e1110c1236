/*
 * Fills the three injected fields of ImportCertificatesActivity for Dagger: injectMembers takes
 * one value from each stored Provider and assigns it through the matching static inject method.
 * The two workflow fields come from separate providers with different types, so the roots and
 * certificate workflows can be bound to different objects. create is a plain factory for the
 * constructor.
 */
package com.calvoria.android.application.activity;

import android.content.ContentResolver;

import com.calvoria.android.common.workflow.CertificateWorkflow;
import com.calvoria.android.common.workflow.KeyAndCertificateWorkflow;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImportCertificatesActivity_MembersInjector implements MembersInjector<ImportCertificatesActivity> {
  private final Provider<CertificateWorkflow> rootsWorkflowProvider;

  private final Provider<KeyAndCertificateWorkflow> certificatesWorkflowProvider;

  private final Provider<ContentResolver> contentResolverProvider;

  public ImportCertificatesActivity_MembersInjector(
      Provider<CertificateWorkflow> rootsWorkflowProvider,
      Provider<KeyAndCertificateWorkflow> certificatesWorkflowProvider,
      Provider<ContentResolver> contentResolverProvider) {
    // Providers are kept as given; values are only requested when injectMembers runs.
    this.rootsWorkflowProvider = rootsWorkflowProvider;
    this.certificatesWorkflowProvider = certificatesWorkflowProvider;
    this.contentResolverProvider = contentResolverProvider;
  }

  public static MembersInjector<ImportCertificatesActivity> create(
      Provider<CertificateWorkflow> rootsWorkflowProvider,
      Provider<KeyAndCertificateWorkflow> certificatesWorkflowProvider,
      Provider<ContentResolver> contentResolverProvider) {
    return new ImportCertificatesActivity_MembersInjector(rootsWorkflowProvider, certificatesWorkflowProvider, contentResolverProvider);
  }

  @Override
  public void injectMembers(ImportCertificatesActivity instance) {
    // get() is called again on every injection, so the instances received follow how each binding
    // is scoped.
    injectRootsWorkflow(instance, rootsWorkflowProvider.get());
    injectCertificatesWorkflow(instance, certificatesWorkflowProvider.get());
    injectContentResolver(instance, contentResolverProvider.get());
  }

  public static void injectRootsWorkflow(ImportCertificatesActivity instance,
      CertificateWorkflow rootsWorkflow) {
    instance.rootsWorkflow = rootsWorkflow;
  }

  public static void injectCertificatesWorkflow(ImportCertificatesActivity instance,
      KeyAndCertificateWorkflow certificatesWorkflow) {
    instance.certificatesWorkflow = certificatesWorkflow;
  }

  public static void injectContentResolver(ImportCertificatesActivity instance,
      ContentResolver contentResolver) {
    instance.contentResolver = contentResolver;
  }
}
