/*
 * Dagger factory that supplies the ORMLite ConnectionSource. On each get() it asks the open-helper
 * provider for a helper and passes it to MainModule.connectionSource.
 */
package com.calvoria.android.application.dagger;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainModule_ConnectionSourceFactory implements Factory<ConnectionSource> {
  private final MainModule module;

  private final Provider<OrmLiteSqliteOpenHelper> openHelperProvider;

  public MainModule_ConnectionSourceFactory(MainModule module,
      Provider<OrmLiteSqliteOpenHelper> openHelperProvider) {
    this.module = module;
    this.openHelperProvider = openHelperProvider;
  }

  @Override
  public ConnectionSource get() {
    return connectionSource(module, openHelperProvider.get());
  }

  public static MainModule_ConnectionSourceFactory create(MainModule module,
      Provider<OrmLiteSqliteOpenHelper> openHelperProvider) {
    return new MainModule_ConnectionSourceFactory(module, openHelperProvider);
  }

  public static ConnectionSource connectionSource(MainModule instance,
      OrmLiteSqliteOpenHelper openHelper) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // callers never receive null.
    return Preconditions.checkNotNullFromProvides(instance.connectionSource(openHelper));
  }
}
