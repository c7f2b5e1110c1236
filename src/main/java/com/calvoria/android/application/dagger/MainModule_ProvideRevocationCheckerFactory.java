/*
 * Supplies the RevocationChecker by building it in MainModule from the X509CRLStoreExt resolved on
 * each get(). The CRL store type is also an input of the PKI security services factory, so both
 * may work over one store when its provider is scoped.
 */
package com.calvoria.android.application.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.crl.RevocationChecker;
import mitm.common.security.crlstore.X509CRLStoreExt;

public final class MainModule_ProvideRevocationCheckerFactory implements Factory<RevocationChecker> {
  private final MainModule module;

  private final Provider<X509CRLStoreExt> crlStoreProvider;

  public MainModule_ProvideRevocationCheckerFactory(
      MainModule module, Provider<X509CRLStoreExt> crlStoreProvider) {
    this.module = module;
    this.crlStoreProvider = crlStoreProvider;
  }

  @Override
  public RevocationChecker get() {
    return provideRevocationChecker(module, crlStoreProvider.get());
  }

  public static MainModule_ProvideRevocationCheckerFactory create(
      MainModule module, Provider<X509CRLStoreExt> crlStoreProvider) {
    return new MainModule_ProvideRevocationCheckerFactory(module, crlStoreProvider);
  }

  /**
   * Static helper called by get(). It rejects a null module result with NullPointerException.
   */
  public static RevocationChecker provideRevocationChecker(MainModule module, X509CRLStoreExt crlStore) {
    return Preconditions.checkNotNullFromProvides(module.provideRevocationChecker(crlStore));
  }
}
