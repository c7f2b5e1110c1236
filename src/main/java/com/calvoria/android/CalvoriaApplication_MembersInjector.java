/*
 * Sets three fields on a CalvoriaApplication from three providers. A caller builds the injector
 * with the providers through the constructor or create, and then calls injectMembers on an
 * instance. injectMembers fetches one value from each provider and hands it to the matching static
 * inject method, which writes it straight into the field.
 */
package com.calvoria.android;

import com.calvoria.android.application.dagger.ImportStockCertificatesTask;
import com.calvoria.android.common.security.CacheCleaner;
import com.calvoria.android.common.util.MemoryCleanerBroadcaster;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CalvoriaApplication_MembersInjector implements MembersInjector<CalvoriaApplication> {
  // Each provider is asked for a value on every injectMembers call, so whether instances are
  // shared between calls depends on the provider, not on this class.
  private final Provider<ImportStockCertificatesTask> importStockCertificatesTaskProvider;

  private final Provider<CacheCleaner> cacheCleanerProvider;

  private final Provider<MemoryCleanerBroadcaster> memoryCleanerBroadcasterProvider;

  public CalvoriaApplication_MembersInjector(
      Provider<ImportStockCertificatesTask> importStockCertificatesTaskProvider,
      Provider<CacheCleaner> cacheCleanerProvider,
      Provider<MemoryCleanerBroadcaster> memoryCleanerBroadcasterProvider) {
    this.importStockCertificatesTaskProvider = importStockCertificatesTaskProvider;
    this.cacheCleanerProvider = cacheCleanerProvider;
    this.memoryCleanerBroadcasterProvider = memoryCleanerBroadcasterProvider;
  }

  // Only wraps the constructor, so callers need no access to the concrete type.
  public static MembersInjector<CalvoriaApplication> create(
      Provider<ImportStockCertificatesTask> importStockCertificatesTaskProvider,
      Provider<CacheCleaner> cacheCleanerProvider,
      Provider<MemoryCleanerBroadcaster> memoryCleanerBroadcasterProvider) {
    return new CalvoriaApplication_MembersInjector(importStockCertificatesTaskProvider, cacheCleanerProvider, memoryCleanerBroadcasterProvider);
  }

  @Override
  public void injectMembers(CalvoriaApplication instance) {
    // Fields are set in this order; if a provider's get throws, the fields after it are left
    // untouched on the instance.
    injectImportStockCertificatesTask(instance, importStockCertificatesTaskProvider.get());
    injectCacheCleaner(instance, cacheCleanerProvider.get());
    injectMemoryCleanerBroadcaster(instance, memoryCleanerBroadcasterProvider.get());
  }

  // The static setters write the field directly, so the CalvoriaApplication fields must not be
  // private; each one can also be called alone to set a single field.
  @InjectedFieldSignature("com.calvoria.android.CalvoriaApplication.importStockCertificatesTask")
  public static void injectImportStockCertificatesTask(CalvoriaApplication instance,
      ImportStockCertificatesTask importStockCertificatesTask) {
    instance.importStockCertificatesTask = importStockCertificatesTask;
  }

  @InjectedFieldSignature("com.calvoria.android.CalvoriaApplication.cacheCleaner")
  public static void injectCacheCleaner(CalvoriaApplication instance, CacheCleaner cacheCleaner) {
    instance.cacheCleaner = cacheCleaner;
  }

  @InjectedFieldSignature("com.calvoria.android.CalvoriaApplication.memoryCleanerBroadcaster")
  public static void injectMemoryCleanerBroadcaster(CalvoriaApplication instance,
      MemoryCleanerBroadcaster memoryCleanerBroadcaster) {
    instance.memoryCleanerBroadcaster = memoryCleanerBroadcaster;
  }
}
