/*
 * Supplies a MessageCache that MainModule.provideMessageCache builds from a Context, a
 * CacheDirManager and an IDGenerator. get() resolves the three inputs in that order on every call.
 * It then hands them to the static provideMessageCache, which alone invokes the module and rejects
 * a null cache.
 */
package com.calvoria.android.application.dagger;

import android.content.Context;

import com.calvoria.android.common.cache.CacheDirManager;
import com.calvoria.android.common.cache.MessageCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.util.IDGenerator;

public final class MainModule_ProvideMessageCacheFactory implements Factory<MessageCache> {
  private final MainModule module;

  private final Provider<Context> contextProvider;

  private final Provider<CacheDirManager> cacheDirManagerProvider;

  private final Provider<IDGenerator> idGeneratorProvider;

  public MainModule_ProvideMessageCacheFactory(
      MainModule module,
      Provider<Context> contextProvider,
      Provider<CacheDirManager> cacheDirManagerProvider,
      Provider<IDGenerator> idGeneratorProvider) {
    // The constructor stores the three providers unresolved, so building this factory costs
    // nothing until get().
    this.module = module;
    this.contextProvider = contextProvider;
    this.cacheDirManagerProvider = cacheDirManagerProvider;
    this.idGeneratorProvider = idGeneratorProvider;
  }

  @Override
  public MessageCache get() {
    // If any provider throws, the ones after it are not reached and the module is never called.
    return provideMessageCache(module, contextProvider.get(), cacheDirManagerProvider.get(), idGeneratorProvider.get());
  }

  public static MainModule_ProvideMessageCacheFactory create(
      MainModule module,
      Provider<Context> contextProvider,
      Provider<CacheDirManager> cacheDirManagerProvider,
      Provider<IDGenerator> idGeneratorProvider) {
    // create forwards to the constructor unchanged, keeping the context, directory manager and ID
    // generator in that order.
    return new MainModule_ProvideMessageCacheFactory(module, contextProvider, cacheDirManagerProvider, idGeneratorProvider);
  }

  public static MessageCache provideMessageCache(MainModule instance, Context context,
      CacheDirManager cacheDirManager, IDGenerator idGenerator) {
    // A NullPointerException replaces a null MessageCache from the module.
    return Preconditions.checkNotNullFromProvides(instance.provideMessageCache(context, cacheDirManager, idGenerator));
  }
}
