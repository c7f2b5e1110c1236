/*
 * Dagger factory that supplies the CRLDownloader. It fetches a ScheduledExecutorService and the
 * CRLSettings from their providers and passes both to the module's provideCRLDownloader method.
 */
package com.calvoria.android.application.dagger;

import com.calvoria.android.application.settings.CRLSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

import mitm.common.security.crl.CRLDownloader;

public final class MainModule_ProvideCRLDownloaderFactory implements Factory<CRLDownloader> {
  private final MainModule module;

  private final Provider<ScheduledExecutorService> scheduledExecutorServiceProvider;

  private final Provider<CRLSettings> crlSettingsProvider;

  public MainModule_ProvideCRLDownloaderFactory(MainModule module,
      Provider<ScheduledExecutorService> scheduledExecutorServiceProvider,
      Provider<CRLSettings> crlSettingsProvider) {
    this.module = module;
    this.scheduledExecutorServiceProvider = scheduledExecutorServiceProvider;
    this.crlSettingsProvider = crlSettingsProvider;
  }

  @Override
  public CRLDownloader get() {
    // Both providers are queried on every get(), executor first, then settings.
    return provideCRLDownloader(module, scheduledExecutorServiceProvider.get(), crlSettingsProvider.get());
  }

  public static MainModule_ProvideCRLDownloaderFactory create(MainModule module,
      Provider<ScheduledExecutorService> scheduledExecutorServiceProvider,
      Provider<CRLSettings> crlSettingsProvider) {
    return new MainModule_ProvideCRLDownloaderFactory(module, scheduledExecutorServiceProvider, crlSettingsProvider);
  }

  public static CRLDownloader provideCRLDownloader(MainModule instance,
      ScheduledExecutorService scheduledExecutorService, CRLSettings crlSettings) {
    // A null downloader from the module is rejected here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideCRLDownloader(scheduledExecutorService, crlSettings));
  }
}
