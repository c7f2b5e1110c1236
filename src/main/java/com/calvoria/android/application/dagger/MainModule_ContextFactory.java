/*
 * Dagger factory for the Context binding: the module's context method receives the application
 * context from its provider and returns the Context handed out.
 */
package com.calvoria.android.application.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainModule_ContextFactory implements Factory<Context> {
  private final MainModule module;

  private final Provider<Context> applicationContextProvider;

  public MainModule_ContextFactory(MainModule module,
      Provider<Context> applicationContextProvider) {
    this.module = module;
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public Context get() {
    return context(module, applicationContextProvider.get());
  }

  public static MainModule_ContextFactory create(MainModule module,
      Provider<Context> applicationContextProvider) {
    return new MainModule_ContextFactory(module, applicationContextProvider);
  }

  public static Context context(MainModule instance, Context applicationContext) {
    // A null from the module method throws here instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.context(applicationContext));
  }
}
