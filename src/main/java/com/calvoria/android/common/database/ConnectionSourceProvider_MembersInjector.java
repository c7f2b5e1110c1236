/*
 * Dagger members injector that fills ConnectionSourceProvider's protected openHelperProvider
 * field. It stores the provider itself rather than a resolved helper, so every later
 * ConnectionSourceProvider.get call asks that provider again.
 */
package com.calvoria.android.common.database;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConnectionSourceProvider_MembersInjector
    implements MembersInjector<ConnectionSourceProvider> {
  private final Provider<OrmLiteSqliteOpenHelper> openHelperProvider;

  public ConnectionSourceProvider_MembersInjector(
      Provider<OrmLiteSqliteOpenHelper> openHelperProvider) {
    this.openHelperProvider = openHelperProvider;
  }

  public static MembersInjector<ConnectionSourceProvider> create(
      Provider<OrmLiteSqliteOpenHelper> openHelperProvider) {
    return new ConnectionSourceProvider_MembersInjector(openHelperProvider);
  }

  @Override
  public void injectMembers(ConnectionSourceProvider instance) {
    injectOpenHelperProvider(instance, openHelperProvider);
  }

  public static void injectOpenHelperProvider(ConnectionSourceProvider instance,
      Provider<OrmLiteSqliteOpenHelper> openHelperProvider) {
    // Writes the field directly, which requires the target field to be non-private and in the same
    // package.
    instance.openHelperProvider = openHelperProvider;
  }
}
