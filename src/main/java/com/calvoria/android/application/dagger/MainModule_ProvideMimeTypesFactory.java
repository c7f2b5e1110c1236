/*
 * Supplies MimeTypes built by MainModule.provideMimeTypes from an Android Context obtained on each
 * get(). No instance is cached here, so every call runs the module method again.
 */
package com.calvoria.android.application.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.mime.MimeTypes;

public final class MainModule_ProvideMimeTypesFactory implements Factory<MimeTypes> {
  private final MainModule module;

  private final Provider<Context> contextProvider;

  public MainModule_ProvideMimeTypesFactory(
      MainModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public MimeTypes get() {
    return provideMimeTypes(module, contextProvider.get());
  }

  public static MainModule_ProvideMimeTypesFactory create(
      MainModule module, Provider<Context> contextProvider) {
    return new MainModule_ProvideMimeTypesFactory(module, contextProvider);
  }

  /**
   * A null from the module method becomes a NullPointerException here rather than being handed to
   * the injection site.
   */
  public static MimeTypes provideMimeTypes(MainModule module, Context context) {
    return Preconditions.checkNotNullFromProvides(module.provideMimeTypes(context));
  }
}
