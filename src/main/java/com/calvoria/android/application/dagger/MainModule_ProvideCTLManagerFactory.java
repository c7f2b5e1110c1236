/*
 * Supplies the CTLManager by passing the ORMLite ConnectionSource to MainModule.provideCTLManager.
 * The same ConnectionSource type also feeds the CRL store and certificate store factories here.
 * This manager is the input to the CTL factory.
 */
package com.calvoria.android.application.dagger;

import com.j256.ormlite.support.ConnectionSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.ctl.CTLManager;

public final class MainModule_ProvideCTLManagerFactory implements Factory<CTLManager> {
  private final MainModule module;

  private final Provider<ConnectionSource> connectionSourceProvider;

  public MainModule_ProvideCTLManagerFactory(MainModule module,
      Provider<ConnectionSource> connectionSourceProvider) {
    this.module = module;
    this.connectionSourceProvider = connectionSourceProvider;
  }

  @Override
  public CTLManager get() {
    // The connection source is requested from its provider on every call, since this class holds
    // no instance of its own.
    return provideCTLManager(module, connectionSourceProvider.get());
  }

  public static MainModule_ProvideCTLManagerFactory create(MainModule module,
      Provider<ConnectionSource> connectionSourceProvider) {
    return new MainModule_ProvideCTLManagerFactory(module, connectionSourceProvider);
  }

  public static CTLManager provideCTLManager(MainModule module, ConnectionSource connectionSource) {
    return Preconditions.checkNotNullFromProvides(module.provideCTLManager(connectionSource));
  }
}
