/*
 * Supplies a CacheCleaner built by MainModule.provideCacheCleaner from an Android Context. Only
 * the module and the Context provider are stored, and the Context is requested inside get().
 * Constructing this factory therefore does not need a Context yet.
 */
package com.calvoria.android.application.dagger;

import android.content.Context;

import com.calvoria.android.common.security.CacheCleaner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainModule_ProvideCacheCleanerFactory implements Factory<CacheCleaner> {
  private final MainModule module;

  private final Provider<Context> contextProvider;

  public MainModule_ProvideCacheCleanerFactory(MainModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public CacheCleaner get() {
    return provideCacheCleaner(module, contextProvider.get());
  }

  public static MainModule_ProvideCacheCleanerFactory create(MainModule module,
      Provider<Context> contextProvider) {
    return new MainModule_ProvideCacheCleanerFactory(module, contextProvider);
  }

  public static CacheCleaner provideCacheCleaner(MainModule module, Context context) {
    // Throws NullPointerException when the module returns null.
    return Preconditions.checkNotNullFromProvides(module.provideCacheCleaner(context));
  }
}
