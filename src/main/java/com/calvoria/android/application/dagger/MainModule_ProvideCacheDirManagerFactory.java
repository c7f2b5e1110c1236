/*
 * Supplies a CacheDirManager that MainModule.provideCacheDirManager builds from an Android Context
 * and an IDGenerator. Both providers are held until get() runs. get() asks the Context provider
 * first and the IDGenerator provider second, then passes the pair to the module. No result is
 * cached in this class.
 */
package com.calvoria.android.application.dagger;

import android.content.Context;

import com.calvoria.android.common.cache.CacheDirManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.util.IDGenerator;

public final class MainModule_ProvideCacheDirManagerFactory implements Factory<CacheDirManager> {
  private final MainModule module;

  private final Provider<Context> contextProvider;

  private final Provider<IDGenerator> idGeneratorProvider;

  public MainModule_ProvideCacheDirManagerFactory(MainModule module,
      Provider<Context> contextProvider, Provider<IDGenerator> idGeneratorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.idGeneratorProvider = idGeneratorProvider;
  }

  @Override
  public CacheDirManager get() {
    return provideCacheDirManager(module, contextProvider.get(), idGeneratorProvider.get());
  }

  public static MainModule_ProvideCacheDirManagerFactory create(MainModule module,
      Provider<Context> contextProvider, Provider<IDGenerator> idGeneratorProvider) {
    return new MainModule_ProvideCacheDirManagerFactory(module, contextProvider, idGeneratorProvider);
  }

  /**
   * Can be called directly with already-resolved arguments instead of going through get(). A null
   * module result still ends in a NullPointerException.
   */
  public static CacheDirManager provideCacheDirManager(MainModule module, Context context,
      IDGenerator idGenerator) {
    return Preconditions.checkNotNullFromProvides(module.provideCacheDirManager(context, idGenerator));
  }
}
