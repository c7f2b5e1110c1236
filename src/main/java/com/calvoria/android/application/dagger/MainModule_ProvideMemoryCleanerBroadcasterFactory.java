/*
 * Supplies a MemoryCleanerBroadcaster built by MainModule.provideMemoryCleanerBroadcaster from a
 * Context fetched through its provider.
 */
package com.calvoria.android.application.dagger;

import android.content.Context;

import com.calvoria.android.common.util.MemoryCleanerBroadcaster;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainModule_ProvideMemoryCleanerBroadcasterFactory implements Factory<MemoryCleanerBroadcaster> {
  private final MainModule module;

  private final Provider<Context> contextProvider;

  public MainModule_ProvideMemoryCleanerBroadcasterFactory(
      MainModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public MemoryCleanerBroadcaster get() {
    // The module is called on every get(), so any single-instance behaviour has to come from the
    // module or the graph, not from this class.
    return provideMemoryCleanerBroadcaster(module, contextProvider.get());
  }

  public static MainModule_ProvideMemoryCleanerBroadcasterFactory create(
      MainModule module, Provider<Context> contextProvider) {
    return new MainModule_ProvideMemoryCleanerBroadcasterFactory(module, contextProvider);
  }

  public static MemoryCleanerBroadcaster provideMemoryCleanerBroadcaster(MainModule instance,
      Context context) {
    // A null broadcaster from the module causes a NullPointerException instead of being returned.
    return Preconditions.checkNotNullFromProvides(instance.provideMemoryCleanerBroadcaster(context));
  }
}
