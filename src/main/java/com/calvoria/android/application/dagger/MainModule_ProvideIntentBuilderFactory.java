/*
 * Supplies an IntentBuilder made by MainModule.provideIntentBuilder from a ContentResolver and a
 * MimeTypes instance, each fetched from its provider when get() runs.
 */
package com.calvoria.android.application.dagger;

import android.content.ContentResolver;

import com.calvoria.android.common.util.IntentBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.mime.MimeTypes;

public final class MainModule_ProvideIntentBuilderFactory implements Factory<IntentBuilder> {
  private final MainModule module;

  private final Provider<ContentResolver> contentResolverProvider;

  private final Provider<MimeTypes> mimeTypesProvider;

  public MainModule_ProvideIntentBuilderFactory(
      MainModule module,
      Provider<ContentResolver> contentResolverProvider,
      Provider<MimeTypes> mimeTypesProvider) {
    this.module = module;
    this.contentResolverProvider = contentResolverProvider;
    this.mimeTypesProvider = mimeTypesProvider;
  }

  @Override
  public IntentBuilder get() {
    // Both providers are queried on every call, and the static provideIntentBuilder is the only
    // place the module is invoked and its result checked.
    return provideIntentBuilder(module, contentResolverProvider.get(), mimeTypesProvider.get());
  }

  public static MainModule_ProvideIntentBuilderFactory create(
      MainModule module,
      Provider<ContentResolver> contentResolverProvider,
      Provider<MimeTypes> mimeTypesProvider) {
    return new MainModule_ProvideIntentBuilderFactory(module, contentResolverProvider, mimeTypesProvider);
  }

  public static IntentBuilder provideIntentBuilder(
      MainModule instance, ContentResolver contentResolver, MimeTypes mimeTypes) {
    // A NullPointerException is thrown if the module returns null, which keeps the injected
    // IntentBuilder non-null.
    return Preconditions.checkNotNullFromProvides(instance.provideIntentBuilder(contentResolver, mimeTypes));
  }
}
