/*
 * Supplies a TrustAnchorBuilder. get() resolves an X509CertStoreExt from rootStoreProvider and
 * passes it to MainModule.provideTrustAnchorBuilder, then checks that the result is not null.
 * Which store backs rootStoreProvider is decided by whoever calls create() or the constructor, not
 * by this class.
 */
package com.calvoria.android.application.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.certpath.TrustAnchorBuilder;
import mitm.common.security.certstore.X509CertStoreExt;

public final class MainModule_ProvideTrustAnchorBuilderFactory implements Factory<TrustAnchorBuilder> {
  private final MainModule module;

  private final Provider<X509CertStoreExt> rootStoreProvider;

  public MainModule_ProvideTrustAnchorBuilderFactory(
      MainModule module, Provider<X509CertStoreExt> rootStoreProvider) {
    this.module = module;
    this.rootStoreProvider = rootStoreProvider;
  }

  @Override
  public TrustAnchorBuilder get() {
    // The root store is resolved on each call, so whether it is shared follows that provider's own
    // binding.
    return provideTrustAnchorBuilder(module, rootStoreProvider.get());
  }

  public static MainModule_ProvideTrustAnchorBuilderFactory create(
      MainModule module, Provider<X509CertStoreExt> rootStoreProvider) {
    return new MainModule_ProvideTrustAnchorBuilderFactory(module, rootStoreProvider);
  }

  /** Proxies {@link MainModule#provideTrustAnchorBuilder(X509CertStoreExt)}. */
  public static TrustAnchorBuilder provideTrustAnchorBuilder(
      MainModule instance, X509CertStoreExt rootStore) {
    // A null builder throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideTrustAnchorBuilder(rootStore));
  }
}
