/*
 * Supplies an X509CertStoreExt by passing the ORMLite ConnectionSource to
 * MainModule.provideCertificateStore. The ConnectionSource is requested from its provider on every
 * get() call, and the result is not cached here. The CertificateWorkflow factory in this package
 * also takes an X509CertStoreExt, under the name rootStore.
 */
package com.calvoria.android.application.dagger;

import com.j256.ormlite.support.ConnectionSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.certstore.X509CertStoreExt;

public final class MainModule_ProvideCertificateStoreFactory implements Factory<X509CertStoreExt> {
  private final MainModule module;

  private final Provider<ConnectionSource> connectionSourceProvider;

  public MainModule_ProvideCertificateStoreFactory(MainModule module,
      Provider<ConnectionSource> connectionSourceProvider) {
    this.module = module;
    this.connectionSourceProvider = connectionSourceProvider;
  }

  @Override
  public X509CertStoreExt get() {
    return provideCertificateStore(module, connectionSourceProvider.get());
  }

  public static MainModule_ProvideCertificateStoreFactory create(MainModule module,
      Provider<ConnectionSource> connectionSourceProvider) {
    return new MainModule_ProvideCertificateStoreFactory(module, connectionSourceProvider);
  }

  public static X509CertStoreExt provideCertificateStore(MainModule module,
      ConnectionSource connectionSource) {
    // A null store from the module is turned into a NullPointerException, so injection sites never
    // receive null from this factory.
    return Preconditions.checkNotNullFromProvides(module.provideCertificateStore(connectionSource));
  }
}
