/*
 * Dagger members injector that sets TransactionManagerProvider's protected openHelperProvider
 * field. The provider is stored rather than resolved, so each TransactionManagerProvider.get looks
 * up the helper again.
 */
package com.calvoria.android.common.database;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TransactionManagerProvider_MembersInjector
    implements MembersInjector<TransactionManagerProvider> {
  private final Provider<OrmLiteSqliteOpenHelper> openHelperProvider;

  public TransactionManagerProvider_MembersInjector(
      Provider<OrmLiteSqliteOpenHelper> openHelperProvider) {
    this.openHelperProvider = openHelperProvider;
  }

  public static MembersInjector<TransactionManagerProvider> create(
      Provider<OrmLiteSqliteOpenHelper> openHelperProvider) {
    return new TransactionManagerProvider_MembersInjector(openHelperProvider);
  }

  @Override
  public void injectMembers(TransactionManagerProvider instance) {
    // Passes the stored provider straight through instead of calling get on it, so no single
    // helper is fixed for the target's whole life.
    injectOpenHelperProvider(instance, openHelperProvider);
  }

  public static void injectOpenHelperProvider(TransactionManagerProvider instance,
      Provider<OrmLiteSqliteOpenHelper> openHelperProvider) {
    instance.openHelperProvider = openHelperProvider;
  }
}
