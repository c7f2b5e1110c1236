/*
 * Dagger factory that supplies the ORMLite open helper. It passes a Context fetched on each get()
 * to the module's openHelper method.
 */
package com.calvoria.android.application.dagger;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainModule_OpenHelperFactory implements Factory<OrmLiteSqliteOpenHelper> {
  private final MainModule module;

  private final Provider<Context> contextProvider;

  public MainModule_OpenHelperFactory(MainModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public OrmLiteSqliteOpenHelper get() {
    return openHelper(module, contextProvider.get());
  }

  public static MainModule_OpenHelperFactory create(MainModule module,
      Provider<Context> contextProvider) {
    return new MainModule_OpenHelperFactory(module, contextProvider);
  }

  public static OrmLiteSqliteOpenHelper openHelper(MainModule instance, Context context) {
    // A null helper from the module is rejected with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.openHelper(context));
  }
}
