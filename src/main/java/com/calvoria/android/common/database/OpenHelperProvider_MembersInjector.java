/*
 * Dagger members injector that sets OpenHelperProvider's protected context field. It resolves the
 * Context from its provider once for each injection and stores that value.
 */
package com.calvoria.android.common.database;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OpenHelperProvider_MembersInjector
    implements MembersInjector<OpenHelperProvider> {
  private final Provider<Context> contextProvider;

  public OpenHelperProvider_MembersInjector(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<OpenHelperProvider> create(Provider<Context> contextProvider) {
    return new OpenHelperProvider_MembersInjector(contextProvider);
  }

  @Override
  public void injectMembers(OpenHelperProvider instance) {
    injectContext(instance, contextProvider.get());
  }

  public static void injectContext(OpenHelperProvider instance, Context context) {
    // A direct field write; because the method is static, other injection code can set the field
    // without building an injector.
    instance.context = context;
  }
}
