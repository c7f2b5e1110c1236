/*
 * Supplies a CertificateWorkflow that MainModule.provideCertificateWorkflow builds around an
 * X509CertStoreExt, referred to here as the root store. The store is requested from its provider
 * on each get() call and passed straight to the module.
 */
package com.calvoria.android.application.dagger;

import com.calvoria.android.common.workflow.CertificateWorkflow;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.certstore.X509CertStoreExt;

public final class MainModule_ProvideCertificateWorkflowFactory implements Factory<CertificateWorkflow> {
  private final MainModule module;

  private final Provider<X509CertStoreExt> rootStoreProvider;

  public MainModule_ProvideCertificateWorkflowFactory(MainModule module,
      Provider<X509CertStoreExt> rootStoreProvider) {
    this.module = module;
    this.rootStoreProvider = rootStoreProvider;
  }

  @Override
  public CertificateWorkflow get() {
    return provideCertificateWorkflow(module, rootStoreProvider.get());
  }

  public static MainModule_ProvideCertificateWorkflowFactory create(MainModule module,
      Provider<X509CertStoreExt> rootStoreProvider) {
    return new MainModule_ProvideCertificateWorkflowFactory(module, rootStoreProvider);
  }

  public static CertificateWorkflow provideCertificateWorkflow(MainModule module,
      X509CertStoreExt rootStore) {
    // Throws NullPointerException when the module yields null. The static form lets callers pass a
    // store they have already resolved.
    return Preconditions.checkNotNullFromProvides(module.provideCertificateWorkflow(rootStore));
  }
}
