/*
 * Dagger factory that supplies the DatabaseHelper. On each get() it fetches a Context from its
 * provider and hands it to the module's databaseHelperProvider method.
 */
package com.calvoria.android.application.dagger;

import android.content.Context;

import com.calvoria.android.common.database.DatabaseHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainModule_DatabaseHelperProviderFactory implements Factory<DatabaseHelper> {
  private final MainModule module;

  private final Provider<Context> contextProvider;

  public MainModule_DatabaseHelperProviderFactory(MainModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public DatabaseHelper get() {
    return databaseHelperProvider(module, contextProvider.get());
  }

  public static MainModule_DatabaseHelperProviderFactory create(MainModule module,
      Provider<Context> contextProvider) {
    return new MainModule_DatabaseHelperProviderFactory(module, contextProvider);
  }

  public static DatabaseHelper databaseHelperProvider(MainModule instance, Context context) {
    // checkNotNullFromProvides rejects a null helper with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.databaseHelperProvider(context));
  }
}
