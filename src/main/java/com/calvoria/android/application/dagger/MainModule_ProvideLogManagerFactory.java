/*
 * Supplies a LogManager by passing a Context from its provider to MainModule.provideLogManager.
 */
package com.calvoria.android.application.dagger;

import android.content.Context;

import com.calvoria.android.common.logging.LogManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainModule_ProvideLogManagerFactory implements Factory<LogManager> {
  private final MainModule module;

  private final Provider<Context> contextProvider;

  public MainModule_ProvideLogManagerFactory(
      MainModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LogManager get() {
    // The Context is resolved on every call, and nothing in this class keeps the resulting
    // LogManager.
    return provideLogManager(module, contextProvider.get());
  }

  public static MainModule_ProvideLogManagerFactory create(
      MainModule module, Provider<Context> contextProvider) {
    return new MainModule_ProvideLogManagerFactory(module, contextProvider);
  }

  public static LogManager provideLogManager(MainModule instance, Context context) {
    // A null LogManager from the module is rejected with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideLogManager(context));
  }
}
