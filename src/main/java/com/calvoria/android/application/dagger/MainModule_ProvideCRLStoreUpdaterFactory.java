/*
 * Supplies a CRLStoreUpdater made by MainModule.provideCRLStoreUpdater from a
 * CRLStoreUpdaterParametersBuilder, which itself comes from the parameters-builder factory in this
 * package. The builder provider is resolved anew on each get() call.
 */
package com.calvoria.android.application.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.crl.CRLStoreUpdater;
import mitm.common.security.crl.CRLStoreUpdaterParametersBuilder;

public final class MainModule_ProvideCRLStoreUpdaterFactory implements Factory<CRLStoreUpdater> {
  private final MainModule module;

  private final Provider<CRLStoreUpdaterParametersBuilder> builderProvider;

  public MainModule_ProvideCRLStoreUpdaterFactory(MainModule module,
      Provider<CRLStoreUpdaterParametersBuilder> builderProvider) {
    this.module = module;
    this.builderProvider = builderProvider;
  }

  @Override
  public CRLStoreUpdater get() {
    return provideCRLStoreUpdater(module, builderProvider.get());
  }

  public static MainModule_ProvideCRLStoreUpdaterFactory create(MainModule module,
      Provider<CRLStoreUpdaterParametersBuilder> builderProvider) {
    return new MainModule_ProvideCRLStoreUpdaterFactory(module, builderProvider);
  }

  public static CRLStoreUpdater provideCRLStoreUpdater(MainModule module,
      CRLStoreUpdaterParametersBuilder builder) {
    // A NullPointerException is thrown here if the module yields null, so an updater handed out by
    // this factory is never null.
    return Preconditions.checkNotNullFromProvides(module.provideCRLStoreUpdater(builder));
  }
}
