/*
 * Dagger members injector that sets DatabaseHelperProvider's protected context field. Unlike the
 * open helper injectors, it resolves the Context from its provider when it injects and stores that
 * value.
 */
package com.calvoria.android.common.database;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DatabaseHelperProvider_MembersInjector
    implements MembersInjector<DatabaseHelperProvider> {
  private final Provider<Context> contextProvider;

  public DatabaseHelperProvider_MembersInjector(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<DatabaseHelperProvider> create(Provider<Context> contextProvider) {
    return new DatabaseHelperProvider_MembersInjector(contextProvider);
  }

  @Override
  public void injectMembers(DatabaseHelperProvider instance) {
    // contextProvider.get is called here, once for each injection, not on each helper lookup.
    injectContext(instance, contextProvider.get());
  }

  public static void injectContext(DatabaseHelperProvider instance, Context context) {
    instance.context = context;
  }
}
