/*
 * A Dagger members injector for ContentCacheContentProvider. injectMembers pulls a ContentCache
 * from the provider, and the static injectContentCache assigns it to the protected field.
 * getCacheItem checks that field for null before every lookup, so this injection has to happen
 * before the provider serves requests.
 */
package com.calvoria.android.common.provider;

import com.calvoria.android.common.cache.ContentCache;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContentCacheContentProvider_MembersInjector implements
    MembersInjector<ContentCacheContentProvider> {
  private final Provider<ContentCache> contentCacheProvider;

  public ContentCacheContentProvider_MembersInjector(
      Provider<ContentCache> contentCacheProvider) {  
    this.contentCacheProvider = contentCacheProvider;
  }

  public static MembersInjector<ContentCacheContentProvider> create(
      Provider<ContentCache> contentCacheProvider) {  
    return new ContentCacheContentProvider_MembersInjector(contentCacheProvider);
  }

  @Override
  public void injectMembers(ContentCacheContentProvider instance) {  
    // get() is called once per injected instance; whether the instances share a cache depends on
    // the provider binding.
    injectContentCache(instance, contentCacheProvider.get());
  }

  public static void injectContentCache(ContentCacheContentProvider instance,
      ContentCache contentCache) {
    instance.contentCache = contentCache;
  }
}
