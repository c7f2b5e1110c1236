/*
 * Supplies an ImportSystemCertificatesWizardActivity with its TransactionManager and
 * CertificateWorkflow from two Providers. injectMembers calls get() on each provider once per
 * injection and passes the results to the static setters, which write the activity's
 * package-private fields directly, so those fields cannot be made private.
 */
package com.calvoria.android.application.wizard;

import com.calvoria.android.common.workflow.CertificateWorkflow;
import com.j256.ormlite.misc.TransactionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImportSystemCertificatesWizardActivity_MembersInjector implements MembersInjector<ImportSystemCertificatesWizardActivity> {
  /**
   * One provider per injected field; the constructor and create only store them.
   */
  private final Provider<TransactionManager> transactionManagerProvider;

  private final Provider<CertificateWorkflow> rootWorkflowProvider;

  public ImportSystemCertificatesWizardActivity_MembersInjector(
      Provider<TransactionManager> transactionManagerProvider,
      Provider<CertificateWorkflow> rootWorkflowProvider) {
    this.transactionManagerProvider = transactionManagerProvider;
    this.rootWorkflowProvider = rootWorkflowProvider;
  }

  public static MembersInjector<ImportSystemCertificatesWizardActivity> create(
      Provider<TransactionManager> transactionManagerProvider,
      Provider<CertificateWorkflow> rootWorkflowProvider) {
    return new ImportSystemCertificatesWizardActivity_MembersInjector(transactionManagerProvider, rootWorkflowProvider);
  }

  @Override
  public void injectMembers(ImportSystemCertificatesWizardActivity instance) {
    // Assigns the transaction manager, then the workflow; both must be set before the activity's
    // import task reads them.
    injectTransactionManager(instance, transactionManagerProvider.get());
    injectRootWorkflow(instance, rootWorkflowProvider.get());
  }

  public static void injectTransactionManager(
      ImportSystemCertificatesWizardActivity instance, TransactionManager transactionManager) {
    instance.transactionManager = transactionManager;
  }

  public static void injectRootWorkflow(ImportSystemCertificatesWizardActivity instance,
      CertificateWorkflow rootWorkflow) {
    instance.rootWorkflow = rootWorkflow;
  }
}
