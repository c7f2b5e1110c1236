/*
 * Supplies a CRLPathBuilderFactory by resolving a CertificatePathBuilderFactory from its provider
 * and passing it to MainModule.provideCRLPathBuilderFactory. The constructor and create only store
 * the module and the provider, so nothing is resolved until get() runs. Each get() call goes back
 * to the module, because this class keeps no instance of its own.
 */
package com.calvoria.android.application.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.certpath.CertificatePathBuilderFactory;
import mitm.common.security.crl.CRLPathBuilderFactory;

public final class MainModule_ProvideCRLPathBuilderFactoryFactory implements Factory<CRLPathBuilderFactory> {
  private final MainModule module;

  private final Provider<CertificatePathBuilderFactory> certificatePathBuilderFactoryProvider;

  public MainModule_ProvideCRLPathBuilderFactoryFactory(MainModule module,
      Provider<CertificatePathBuilderFactory> certificatePathBuilderFactoryProvider) {
    this.module = module;
    this.certificatePathBuilderFactoryProvider = certificatePathBuilderFactoryProvider;
  }

  @Override
  public CRLPathBuilderFactory get() {
    return provideCRLPathBuilderFactory(module, certificatePathBuilderFactoryProvider.get());
  }

  public static MainModule_ProvideCRLPathBuilderFactoryFactory create(MainModule module,
      Provider<CertificatePathBuilderFactory> certificatePathBuilderFactoryProvider) {
    return new MainModule_ProvideCRLPathBuilderFactoryFactory(module, certificatePathBuilderFactoryProvider);
  }

  public static CRLPathBuilderFactory provideCRLPathBuilderFactory(MainModule module,
      CertificatePathBuilderFactory certificatePathBuilderFactory) {
    // Throws NullPointerException if the module method returns null, so callers never receive a
    // null path builder factory from here.
    return Preconditions.checkNotNullFromProvides(module.provideCRLPathBuilderFactory(certificatePathBuilderFactory));
  }
}
