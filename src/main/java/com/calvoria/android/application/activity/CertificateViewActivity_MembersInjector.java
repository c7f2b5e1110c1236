/*
 * Fills eight injected fields of a CertificateViewActivity, each from its own Provider. The
 * constructor and create only store the providers. injectMembers then calls get on each in the
 * order listed and passes the value to a static setter that writes the package-private field
 * directly. Two stores share the type X509CertStoreExt and are told apart only by the @Named
 * values roots and temp on their setters. Besides the stores, the activity receives two workflow
 * objects, a validator factory, a transaction manager and a layout inflater.
 */
package com.calvoria.android.application.activity;

import android.view.LayoutInflater;

import com.calvoria.android.common.workflow.CertificateWorkflow;
import com.calvoria.android.common.workflow.KeyAndCertificateWorkflow;
import com.j256.ormlite.misc.TransactionManager;

import dagger.MembersInjector;

import javax.inject.Named;
import javax.inject.Provider;

import mitm.common.security.KeyAndCertStore;
import mitm.common.security.certificate.validator.PKITrustCheckCertificateValidatorFactory;
import mitm.common.security.certstore.X509CertStoreExt;

public final class CertificateViewActivity_MembersInjector implements MembersInjector<CertificateViewActivity> {
  private final Provider<KeyAndCertStore> certificateStoreProvider;

  /**
   * Same type as tempStoreProvider, so a swapped argument compiles but puts the temp store in
   * rootStore and the reverse.
   */
  private final Provider<X509CertStoreExt> rootStoreProvider;

  private final Provider<X509CertStoreExt> tempStoreProvider;

  private final Provider<KeyAndCertificateWorkflow> keyAndCertificateWorkflowProvider;

  /**
   * This provider and keyAndCertificateWorkflowProvider have different types, so they cannot be
   * mixed up the way the two store providers can.
   */
  private final Provider<CertificateWorkflow> rootWorkflowProvider;

  private final Provider<PKITrustCheckCertificateValidatorFactory> certificateValidatorFactoryProvider;

  private final Provider<TransactionManager> transactionManagerProvider;

  private final Provider<LayoutInflater> inflaterProvider;

  /**
   * Eight providers in a fixed order: certificate store, roots, temp, key and certificate
   * workflow, root workflow, validator factory, transaction manager, inflater. create takes the
   * same order.
   */
  public CertificateViewActivity_MembersInjector(
      Provider<KeyAndCertStore> certificateStoreProvider,
      Provider<X509CertStoreExt> rootStoreProvider, Provider<X509CertStoreExt> tempStoreProvider,
      Provider<KeyAndCertificateWorkflow> keyAndCertificateWorkflowProvider,
      Provider<CertificateWorkflow> rootWorkflowProvider,
      Provider<PKITrustCheckCertificateValidatorFactory> certificateValidatorFactoryProvider,
      Provider<TransactionManager> transactionManagerProvider,
      Provider<LayoutInflater> inflaterProvider) {
    this.certificateStoreProvider = certificateStoreProvider;
    this.rootStoreProvider = rootStoreProvider;
    this.tempStoreProvider = tempStoreProvider;
    this.keyAndCertificateWorkflowProvider = keyAndCertificateWorkflowProvider;
    this.rootWorkflowProvider = rootWorkflowProvider;
    this.certificateValidatorFactoryProvider = certificateValidatorFactoryProvider;
    this.transactionManagerProvider = transactionManagerProvider;
    this.inflaterProvider = inflaterProvider;
  }

  public static MembersInjector<CertificateViewActivity> create(
      Provider<KeyAndCertStore> certificateStoreProvider,
      Provider<X509CertStoreExt> rootStoreProvider, Provider<X509CertStoreExt> tempStoreProvider,
      Provider<KeyAndCertificateWorkflow> keyAndCertificateWorkflowProvider,
      Provider<CertificateWorkflow> rootWorkflowProvider,
      Provider<PKITrustCheckCertificateValidatorFactory> certificateValidatorFactoryProvider,
      Provider<TransactionManager> transactionManagerProvider,
      Provider<LayoutInflater> inflaterProvider) {
    return new CertificateViewActivity_MembersInjector(certificateStoreProvider, rootStoreProvider, tempStoreProvider, keyAndCertificateWorkflowProvider, rootWorkflowProvider, certificateValidatorFactoryProvider, transactionManagerProvider, inflaterProvider);
  }

  /**
   * Fields are set one after another; if a get throws, fields set earlier keep their values and
   * later ones stay unset.
   */
  @Override
  public void injectMembers(CertificateViewActivity instance) {
    injectCertificateStore(instance, certificateStoreProvider.get());
    injectRootStore(instance, rootStoreProvider.get());
    injectTempStore(instance, tempStoreProvider.get());
    injectKeyAndCertificateWorkflow(instance, keyAndCertificateWorkflowProvider.get());
    injectRootWorkflow(instance, rootWorkflowProvider.get());
    injectCertificateValidatorFactory(instance, certificateValidatorFactoryProvider.get());
    injectTransactionManager(instance, transactionManagerProvider.get());
    injectInflater(instance, inflaterProvider.get());
  }

  public static void injectCertificateStore(CertificateViewActivity instance,
      KeyAndCertStore certificateStore) {
    instance.certificateStore = certificateStore;
  }

  /**
   * roots selects which X509CertStoreExt binding reaches rootStore; injectTempStore uses temp.
   */
  @Named("roots")
  public static void injectRootStore(CertificateViewActivity instance, X509CertStoreExt rootStore) {
    instance.rootStore = rootStore;
  }

  @Named("temp")
  public static void injectTempStore(CertificateViewActivity instance, X509CertStoreExt tempStore) {
    instance.tempStore = tempStore;
  }

  public static void injectKeyAndCertificateWorkflow(CertificateViewActivity instance,
      KeyAndCertificateWorkflow keyAndCertificateWorkflow) {
    instance.keyAndCertificateWorkflow = keyAndCertificateWorkflow;
  }

  public static void injectRootWorkflow(CertificateViewActivity instance,
      CertificateWorkflow rootWorkflow) {
    instance.rootWorkflow = rootWorkflow;
  }

  public static void injectCertificateValidatorFactory(CertificateViewActivity instance,
      PKITrustCheckCertificateValidatorFactory certificateValidatorFactory) {
    instance.certificateValidatorFactory = certificateValidatorFactory;
  }

  public static void injectTransactionManager(CertificateViewActivity instance,
      TransactionManager transactionManager) {
    instance.transactionManager = transactionManager;
  }

  public static void injectInflater(CertificateViewActivity instance, LayoutInflater inflater) {
    instance.inflater = inflater;
  }
}
