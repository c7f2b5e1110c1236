/*
 * Supplies the X509CRLStoreExt by handing a NamedBlobManager and an ORMLite ConnectionSource to
 * MainModule.provideCRLStore. The CRL store maintainer factory in this package consumes this type
 * through its crlStoreProvider. This class caches nothing, so every get() call goes back to the
 * module with freshly requested arguments.
 */
package com.calvoria.android.application.dagger;

import com.j256.ormlite.support.ConnectionSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.properties.NamedBlobManager;
import mitm.common.security.crlstore.X509CRLStoreExt;

public final class MainModule_ProvideCRLStoreFactory implements Factory<X509CRLStoreExt> {
  private final MainModule module;

  private final Provider<NamedBlobManager> namedBlobManagerProvider;

  private final Provider<ConnectionSource> connectionSourceProvider;

  public MainModule_ProvideCRLStoreFactory(MainModule module,
      Provider<NamedBlobManager> namedBlobManagerProvider,
      Provider<ConnectionSource> connectionSourceProvider) {
    this.module = module;
    this.namedBlobManagerProvider = namedBlobManagerProvider;
    this.connectionSourceProvider = connectionSourceProvider;
  }

  @Override
  public X509CRLStoreExt get() {
    // The NamedBlobManager is resolved before the ConnectionSource because arguments are evaluated
    // left to right. A failure in the first means the second is never requested.
    return provideCRLStore(module, namedBlobManagerProvider.get(), connectionSourceProvider.get());
  }

  public static MainModule_ProvideCRLStoreFactory create(MainModule module,
      Provider<NamedBlobManager> namedBlobManagerProvider,
      Provider<ConnectionSource> connectionSourceProvider) {
    return new MainModule_ProvideCRLStoreFactory(module, namedBlobManagerProvider, connectionSourceProvider);
  }

  public static X509CRLStoreExt provideCRLStore(MainModule module,
      NamedBlobManager namedBlobManager, ConnectionSource connectionSource) {
    // A null store from the module is turned into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideCRLStore(namedBlobManager, connectionSource));
  }
}
