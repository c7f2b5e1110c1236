/*
 * Supplies the CertificatePathBuilderFactory by passing a TrustAnchorBuilder and a KeyAndCertStore
 * to MainModule.provideCertificatePathBuilderFactory. The CRLPathBuilderFactory factory in this
 * package consumes its result. Certificate path building thus sits at the start of the CRL chain,
 * which runs on through the maintainer, the parameters builder and the updater. Both providers are
 * resolved on each get() call, trust anchor builder first.
 */
package com.calvoria.android.application.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.KeyAndCertStore;
import mitm.common.security.certpath.CertificatePathBuilderFactory;
import mitm.common.security.certpath.TrustAnchorBuilder;

public final class MainModule_ProvideCertificatePathBuilderFactoryFactory implements Factory<CertificatePathBuilderFactory> {
  private final MainModule module;

  private final Provider<TrustAnchorBuilder> trustAnchorBuilderProvider;

  private final Provider<KeyAndCertStore> keyAndCertStoreProvider;

  public MainModule_ProvideCertificatePathBuilderFactoryFactory(MainModule module,
      Provider<TrustAnchorBuilder> trustAnchorBuilderProvider,
      Provider<KeyAndCertStore> keyAndCertStoreProvider) {
    this.module = module;
    this.trustAnchorBuilderProvider = trustAnchorBuilderProvider;
    this.keyAndCertStoreProvider = keyAndCertStoreProvider;
  }

  @Override
  public CertificatePathBuilderFactory get() {
    return provideCertificatePathBuilderFactory(module, trustAnchorBuilderProvider.get(), keyAndCertStoreProvider.get());
  }

  public static MainModule_ProvideCertificatePathBuilderFactoryFactory create(MainModule module,
      Provider<TrustAnchorBuilder> trustAnchorBuilderProvider,
      Provider<KeyAndCertStore> keyAndCertStoreProvider) {
    return new MainModule_ProvideCertificatePathBuilderFactoryFactory(module, trustAnchorBuilderProvider, keyAndCertStoreProvider);
  }

  public static CertificatePathBuilderFactory provideCertificatePathBuilderFactory(MainModule module,
      TrustAnchorBuilder trustAnchorBuilder, KeyAndCertStore keyAndCertStore) {
    // Callers that already hold both arguments can use this static method directly. Like get(), it
    // throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(module.provideCertificatePathBuilderFactory(trustAnchorBuilder, keyAndCertStore));
  }
}
