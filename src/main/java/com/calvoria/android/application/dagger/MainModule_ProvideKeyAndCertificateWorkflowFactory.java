/*
 * Supplies a KeyAndCertificateWorkflow from MainModule.provideKeyAndCertificateWorkflow, feeding
 * it a KeyAndCertStore and a CertificatePathBuilderFactory taken from their providers. Both
 * dependencies are resolved inside get(), so any work their providers do happens each time a
 * workflow is requested. The static provideKeyAndCertificateWorkflow is the single point where the
 * module runs and a null result is refused.
 */
package com.calvoria.android.application.dagger;

import com.calvoria.android.common.workflow.KeyAndCertificateWorkflow;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.KeyAndCertStore;
import mitm.common.security.certpath.CertificatePathBuilderFactory;

public final class MainModule_ProvideKeyAndCertificateWorkflowFactory implements Factory<KeyAndCertificateWorkflow> {
  private final MainModule module;

  private final Provider<KeyAndCertStore> keyAndCertStoreProvider;

  private final Provider<CertificatePathBuilderFactory> pathBuilderFactoryProvider;

  public MainModule_ProvideKeyAndCertificateWorkflowFactory(
      MainModule module,
      Provider<KeyAndCertStore> keyAndCertStoreProvider,
      Provider<CertificatePathBuilderFactory> pathBuilderFactoryProvider) {
    // Only the providers are stored, which leaves the key store and path builder factory
    // unresolved until the first get().
    this.module = module;
    this.keyAndCertStoreProvider = keyAndCertStoreProvider;
    this.pathBuilderFactoryProvider = pathBuilderFactoryProvider;
  }

  @Override
  public KeyAndCertificateWorkflow get() {
    // Both dependencies are obtained before the module method is entered, and the workflow itself
    // is not cached in this class.
    return provideKeyAndCertificateWorkflow(module, keyAndCertStoreProvider.get(), pathBuilderFactoryProvider.get());
  }

  public static MainModule_ProvideKeyAndCertificateWorkflowFactory create(
      MainModule module,
      Provider<KeyAndCertStore> keyAndCertStoreProvider,
      Provider<CertificatePathBuilderFactory> pathBuilderFactoryProvider) {
    return new MainModule_ProvideKeyAndCertificateWorkflowFactory(module, keyAndCertStoreProvider, pathBuilderFactoryProvider);
  }

  public static KeyAndCertificateWorkflow provideKeyAndCertificateWorkflow(MainModule instance,
      KeyAndCertStore keyAndCertStore, CertificatePathBuilderFactory pathBuilderFactory) {
    // checkNotNullFromProvides throws a NullPointerException rather than return a null workflow.
    return Preconditions.checkNotNullFromProvides(instance.provideKeyAndCertificateWorkflow(keyAndCertStore, pathBuilderFactory));
  }
}
