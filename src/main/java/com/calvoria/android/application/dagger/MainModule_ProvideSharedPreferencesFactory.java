/*
 * Gives the dependency graph a SharedPreferences built by MainModule from a Context. get() asks
 * its provider for the Context on each call. provideSharedPreferences() can also be called
 * directly with a Context.
 */
package com.calvoria.android.application.dagger;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the app's SharedPreferences from the Context. The MainModule method is static, so no
 * module instance is held or needed.
 */
public final class MainModule_ProvideSharedPreferencesFactory implements Factory<SharedPreferences> {
  /**
   * Queried on every get(), not captured at construction.
   */
  private final Provider<Context> contextProvider;

  public MainModule_ProvideSharedPreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreferences(contextProvider.get());
  }

  public static MainModule_ProvideSharedPreferencesFactory create(
      Provider<Context> contextProvider) {
    return new MainModule_ProvideSharedPreferencesFactory(contextProvider);
  }

  public static SharedPreferences provideSharedPreferences(Context context) {
    // A null from MainModule.provideSharedPreferences throws a NullPointerException here instead
    // of entering the graph.
    return Preconditions.checkNotNullFromProvides(MainModule.provideSharedPreferences(context));
  }
}
