/*
 * Each get() call requests a Context from the stored provider and hands it to
 * MainModule.provideCalvoriaConst. The constants object is therefore built from whatever Context
 * the provider returns at that moment, and nothing is kept between calls.
 */
package com.calvoria.android.application.dagger;

import android.content.Context;

import com.calvoria.android.application.CalvoriaConst;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies CalvoriaConst, which the module builds from an Android Context.
 */
public final class MainModule_ProvideCalvoriaConstFactory implements Factory<CalvoriaConst> {
  private final MainModule module;

  private final Provider<Context> contextProvider;

  public MainModule_ProvideCalvoriaConstFactory(MainModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public CalvoriaConst get() {
    return provideCalvoriaConst(module, contextProvider.get());
  }

  public static MainModule_ProvideCalvoriaConstFactory create(MainModule module,
      Provider<Context> contextProvider) {
    return new MainModule_ProvideCalvoriaConstFactory(module, contextProvider);
  }

  public static CalvoriaConst provideCalvoriaConst(MainModule module, Context context) {
    // Preconditions.checkNotNullFromProvides turns a null CalvoriaConst into a
    // NullPointerException instead of letting it reach an injection site.
    return Preconditions.checkNotNullFromProvides(module.provideCalvoriaConst(context));
  }
}
