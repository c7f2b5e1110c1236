/*
 * Runs MainModule's method injection: injectMembers fetches a ConnectionSource from its provider
 * and calls provideCertificateStore on the module with it.
 */
package com.calvoria.android.application.dagger;

import com.j256.ormlite.support.ConnectionSource;

import dagger.MembersInjector;

import javax.inject.Provider;

import mitm.common.security.certstore.X509CertStoreExt;

public final class MainModule_MembersInjector implements MembersInjector<MainModule> {
  private final Provider<ConnectionSource> connectionSourceProvider;

  public MainModule_MembersInjector(Provider<ConnectionSource> connectionSourceProvider) {
    this.connectionSourceProvider = connectionSourceProvider;
  }

  public static MembersInjector<MainModule> create(
      Provider<ConnectionSource> connectionSourceProvider) {
    return new MainModule_MembersInjector(connectionSourceProvider);
  }

  @Override
  public void injectMembers(MainModule instance) {
    // injectMembers ignores the store that the static helper returns.
    injectProvideCertificateStore(instance, connectionSourceProvider.get());
  }

  /**
   * Unlike the provision factories, this applies no null check to the returned store.
   */
  public static X509CertStoreExt injectProvideCertificateStore(MainModule instance,
      ConnectionSource connectionSource) {
    return instance.provideCertificateStore(connectionSource);
  }
}
