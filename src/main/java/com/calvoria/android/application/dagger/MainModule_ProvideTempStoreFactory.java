/*
 * Supplies an X509CertStoreExt backed by an ORMLite ConnectionSource. get() fetches the connection
 * source and asks the stored MainModule for the store. The static proxy refuses a null store.
 */
package com.calvoria.android.application.dagger;

import com.j256.ormlite.support.ConnectionSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.certstore.X509CertStoreExt;

public final class MainModule_ProvideTempStoreFactory implements Factory<X509CertStoreExt> {
  private final MainModule module;

  private final Provider<ConnectionSource> connectionSourceProvider;

  public MainModule_ProvideTempStoreFactory(
      MainModule module, Provider<ConnectionSource> connectionSourceProvider) {
    this.module = module;
    this.connectionSourceProvider = connectionSourceProvider;
  }

  @Override
  public X509CertStoreExt get() {
    // The connection source is fetched from its provider on every call, before the module builds
    // or returns the store.
    return provideTempStore(module, connectionSourceProvider.get());
  }

  public static MainModule_ProvideTempStoreFactory create(
      MainModule module, Provider<ConnectionSource> connectionSourceProvider) {
    return new MainModule_ProvideTempStoreFactory(module, connectionSourceProvider);
  }

  /** Proxies {@link MainModule#provideTempStore(ConnectionSource)}. */
  public static X509CertStoreExt provideTempStore(
      MainModule instance, ConnectionSource connectionSource) {
    // A null store from the module throws NullPointerException here instead of reaching the code
    // that injects it.
    return Preconditions.checkNotNullFromProvides(instance.provideTempStore(connectionSource));
  }
}
