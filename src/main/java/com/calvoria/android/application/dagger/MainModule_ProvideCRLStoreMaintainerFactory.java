/*
 * Supplies a CRLStoreMaintainer by passing the CRL store and the CRLPathBuilderFactory, the
 * outputs of the two CRL factories above, to MainModule.provideCRLStoreMaintainer. Its result in
 * turn feeds the factory for CRLStoreUpdaterParametersBuilder. get() resolves both providers on
 * each call, store first, and keeps nothing between calls.
 */
package com.calvoria.android.application.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.crl.CRLPathBuilderFactory;
import mitm.common.security.crl.CRLStoreMaintainer;
import mitm.common.security.crlstore.X509CRLStoreExt;

public final class MainModule_ProvideCRLStoreMaintainerFactory implements Factory<CRLStoreMaintainer> {
  private final MainModule module;

  private final Provider<X509CRLStoreExt> crlStoreProvider;

  private final Provider<CRLPathBuilderFactory> pathBuilderFactoryProvider;

  public MainModule_ProvideCRLStoreMaintainerFactory(MainModule module,
      Provider<X509CRLStoreExt> crlStoreProvider,
      Provider<CRLPathBuilderFactory> pathBuilderFactoryProvider) {
    this.module = module;
    this.crlStoreProvider = crlStoreProvider;
    this.pathBuilderFactoryProvider = pathBuilderFactoryProvider;
  }

  @Override
  public CRLStoreMaintainer get() {
    return provideCRLStoreMaintainer(module, crlStoreProvider.get(), pathBuilderFactoryProvider.get());
  }

  public static MainModule_ProvideCRLStoreMaintainerFactory create(MainModule module,
      Provider<X509CRLStoreExt> crlStoreProvider,
      Provider<CRLPathBuilderFactory> pathBuilderFactoryProvider) {
    return new MainModule_ProvideCRLStoreMaintainerFactory(module, crlStoreProvider, pathBuilderFactoryProvider);
  }

  /**
   * Callers that already hold a store and a path builder factory can call this directly and skip
   * the providers. It still rejects a null module result with a NullPointerException.
   */
  public static CRLStoreMaintainer provideCRLStoreMaintainer(MainModule module,
      X509CRLStoreExt crlStore, CRLPathBuilderFactory pathBuilderFactory) {
    return Preconditions.checkNotNullFromProvides(module.provideCRLStoreMaintainer(crlStore, pathBuilderFactory));
  }
}
