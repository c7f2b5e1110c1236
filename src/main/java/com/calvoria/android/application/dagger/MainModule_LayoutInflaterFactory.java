/*
 * Dagger factory that supplies a LayoutInflater. On each get() it builds one through the module's
 * layoutInflater method from a freshly fetched Context.
 */
package com.calvoria.android.application.dagger;

import android.content.Context;
import android.view.LayoutInflater;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainModule_LayoutInflaterFactory implements Factory<LayoutInflater> {
  private final MainModule module;

  private final Provider<Context> contextProvider;

  public MainModule_LayoutInflaterFactory(MainModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public LayoutInflater get() {
    return layoutInflater(module, contextProvider.get());
  }

  public static MainModule_LayoutInflaterFactory create(MainModule module,
      Provider<Context> contextProvider) {
    return new MainModule_LayoutInflaterFactory(module, contextProvider);
  }

  public static LayoutInflater layoutInflater(MainModule instance, Context context) {
    // A null inflater from the module causes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.layoutInflater(context));
  }
}
