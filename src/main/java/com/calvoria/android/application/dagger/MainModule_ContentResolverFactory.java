/*
 * Dagger factory that supplies a ContentResolver. On each get() it takes a Context from its
 * provider and passes it to the module's contentResolver method.
 */
package com.calvoria.android.application.dagger;

import android.content.ContentResolver;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainModule_ContentResolverFactory implements Factory<ContentResolver> {
  private final MainModule module;

  private final Provider<Context> contextProvider;

  public MainModule_ContentResolverFactory(MainModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ContentResolver get() {
    return contentResolver(module, contextProvider.get());
  }

  public static MainModule_ContentResolverFactory create(MainModule module,
      Provider<Context> contextProvider) {
    return new MainModule_ContentResolverFactory(module, contextProvider);
  }

  public static ContentResolver contentResolver(MainModule instance, Context context) {
    // A null result from the module is turned into a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.contentResolver(context));
  }
}
