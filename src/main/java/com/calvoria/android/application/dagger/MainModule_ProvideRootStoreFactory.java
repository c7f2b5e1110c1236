/*
 * Supplies an X509CertStoreExt built by MainModule over the ORMLite ConnectionSource that get()
 * resolves on each call. The PKI security services factory takes this type as its rootStore
 * argument.
 */
package com.calvoria.android.application.dagger;

import com.j256.ormlite.support.ConnectionSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.certstore.X509CertStoreExt;

public final class MainModule_ProvideRootStoreFactory implements Factory<X509CertStoreExt> {
  private final MainModule module;

  private final Provider<ConnectionSource> connectionSourceProvider;

  public MainModule_ProvideRootStoreFactory(
      MainModule module, Provider<ConnectionSource> connectionSourceProvider) {
    this.module = module;
    this.connectionSourceProvider = connectionSourceProvider;
  }

  @Override
  public X509CertStoreExt get() {
    return provideRootStore(module, connectionSourceProvider.get());
  }

  public static MainModule_ProvideRootStoreFactory create(
      MainModule module, Provider<ConnectionSource> connectionSourceProvider) {
    return new MainModule_ProvideRootStoreFactory(module, connectionSourceProvider);
  }

  /**
   * Each call asks the module for a store again, so no instance is kept here. A null return throws
   * NullPointerException.
   */
  public static X509CertStoreExt provideRootStore(MainModule module, ConnectionSource connectionSource) {
    return Preconditions.checkNotNullFromProvides(module.provideRootStore(connectionSource));
  }
}
