/*
 * A Dagger members injector that fills CertificateContentProvider's cacheDirManager field from a
 * Provider. injectMembers takes a value from the provider on each call and passes it to the static
 * injectCacheDirManager, which assigns the protected field directly. The provider does not use
 * this value when opening files, because its getCacheDirManager replaces the field.
 */
package com.calvoria.android.common.provider;

import com.calvoria.android.common.cache.CacheDirManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CertificateContentProvider_MembersInjector implements
    MembersInjector<CertificateContentProvider> {
  private final Provider<CacheDirManager> cacheDirManagerProvider;

  public CertificateContentProvider_MembersInjector(
      Provider<CacheDirManager> cacheDirManagerProvider) {  
    this.cacheDirManagerProvider = cacheDirManagerProvider;
  }

  public static MembersInjector<CertificateContentProvider> create(
      Provider<CacheDirManager> cacheDirManagerProvider) {  
    return new CertificateContentProvider_MembersInjector(cacheDirManagerProvider);
  }

  @Override
  public void injectMembers(CertificateContentProvider instance) {  
    // get() is called once per injected instance; whether the instances share a manager depends on
    // the provider binding.
    injectCacheDirManager(instance, cacheDirManagerProvider.get());
  }

  public static void injectCacheDirManager(CertificateContentProvider instance,
      CacheDirManager cacheDirManager) {
    instance.cacheDirManager = cacheDirManager;
  }
}
