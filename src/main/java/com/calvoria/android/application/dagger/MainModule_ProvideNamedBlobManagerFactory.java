/*
 * Supplies the NamedBlobManager by asking MainModule to build one over the ORMLite
 * ConnectionSource resolved at each get(). The factory holds only the module and the provider, so
 * it does no caching of its own.
 */
package com.calvoria.android.application.dagger;

import com.j256.ormlite.support.ConnectionSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.properties.NamedBlobManager;

public final class MainModule_ProvideNamedBlobManagerFactory implements Factory<NamedBlobManager> {
  private final MainModule module;

  private final Provider<ConnectionSource> connectionSourceProvider;

  public MainModule_ProvideNamedBlobManagerFactory(
      MainModule module, Provider<ConnectionSource> connectionSourceProvider) {
    this.module = module;
    this.connectionSourceProvider = connectionSourceProvider;
  }

  /**
   * The connection source is looked up per call, so a scoped provider yields a shared source while
   * an unscoped one may yield a new one.
   */
  @Override
  public NamedBlobManager get() {
    return provideNamedBlobManager(module, connectionSourceProvider.get());
  }

  public static MainModule_ProvideNamedBlobManagerFactory create(
      MainModule module, Provider<ConnectionSource> connectionSourceProvider) {
    return new MainModule_ProvideNamedBlobManagerFactory(module, connectionSourceProvider);
  }

  /**
   * Fails with NullPointerException when the module returns null.
   */
  public static NamedBlobManager provideNamedBlobManager(
      MainModule module, ConnectionSource connectionSource) {
    return Preconditions.checkNotNullFromProvides(module.provideNamedBlobManager(connectionSource));
  }
}
