/*
 * Supplies an ORMLite TransactionManager. get() resolves the OrmLiteSqliteOpenHelper and passes it
 * to MainModule.transactionManager, then rejects a null result. The static proxy keeps the module
 * method's name, transactionManager, rather than a provide-prefixed one.
 */
package com.calvoria.android.application.dagger;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.misc.TransactionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainModule_TransactionManagerFactory implements Factory<TransactionManager> {
  private final MainModule module;

  private final Provider<OrmLiteSqliteOpenHelper> openHelperProvider;

  public MainModule_TransactionManagerFactory(
      MainModule module, Provider<OrmLiteSqliteOpenHelper> openHelperProvider) {
    this.module = module;
    this.openHelperProvider = openHelperProvider;
  }

  @Override
  public TransactionManager get() {
    // The open helper is resolved from its provider on every call, before the module is asked for
    // the manager.
    return transactionManager(module, openHelperProvider.get());
  }

  public static MainModule_TransactionManagerFactory create(
      MainModule module, Provider<OrmLiteSqliteOpenHelper> openHelperProvider) {
    return new MainModule_TransactionManagerFactory(module, openHelperProvider);
  }

  /** Proxies {@link MainModule#transactionManager(OrmLiteSqliteOpenHelper)}. */
  public static TransactionManager transactionManager(
      MainModule instance, OrmLiteSqliteOpenHelper openHelper) {
    // NullPointerException is thrown if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.transactionManager(openHelper));
  }
}
