/*
 * Dagger members injector for ImportKeysActivity. It holds one provider per injected field, and on
 * injectMembers it takes a value from each provider and writes it straight into the activity's
 * package-private fields.
 */
package com.calvoria.android.application.activity;

import android.content.ContentResolver;

import com.calvoria.android.common.workflow.KeyAndCertificateWorkflow;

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
public final class ImportKeysActivity_MembersInjector implements MembersInjector<ImportKeysActivity> {
  private final Provider<KeyAndCertificateWorkflow> keyAndCertificateWorkflowProvider;

  private final Provider<ContentResolver> contentResolverProvider;

  public ImportKeysActivity_MembersInjector(
      Provider<KeyAndCertificateWorkflow> keyAndCertificateWorkflowProvider,
      Provider<ContentResolver> contentResolverProvider) {
    this.keyAndCertificateWorkflowProvider = keyAndCertificateWorkflowProvider;
    this.contentResolverProvider = contentResolverProvider;
  }

  // Static factory used by Dagger; it does the same as the constructor.
  public static MembersInjector<ImportKeysActivity> create(
      Provider<KeyAndCertificateWorkflow> keyAndCertificateWorkflowProvider,
      Provider<ContentResolver> contentResolverProvider) {
    return new ImportKeysActivity_MembersInjector(keyAndCertificateWorkflowProvider, contentResolverProvider);
  }

  // Fetches a value from each provider at injection time, the workflow first and the content
  // resolver second. Whether get returns a new or a shared object depends on each provider's
  // binding.
  @Override
  public void injectMembers(ImportKeysActivity instance) {
    injectKeyAndCertificateWorkflow(instance, keyAndCertificateWorkflowProvider.get());
    injectContentResolver(instance, contentResolverProvider.get());
  }

  // Static so the field can be assigned from outside the instance; the annotation records which
  // field this writes.
  @InjectedFieldSignature("com.calvoria.android.application.activity.ImportKeysActivity.keyAndCertificateWorkflow")
  public static void injectKeyAndCertificateWorkflow(ImportKeysActivity instance,
      KeyAndCertificateWorkflow keyAndCertificateWorkflow) {
    instance.keyAndCertificateWorkflow = keyAndCertificateWorkflow;
  }

  // Same pattern for the content resolver field.
  @InjectedFieldSignature("com.calvoria.android.application.activity.ImportKeysActivity.contentResolver")
  public static void injectContentResolver(ImportKeysActivity instance,
      ContentResolver contentResolver) {
    instance.contentResolver = contentResolver;
  }
}
