/*
 * Supplies a CRLStoreUpdaterParametersBuilder, which has the widest set of inputs among these CRL
 * factories. A PKISecurityServicesFactory, a CRLDownloader and a CRLStoreMaintainer are each drawn
 * from their own provider and passed together to
 * MainModule.provideCRLStoreUpdaterParametersBuilder. The resulting builder is the input the
 * CRLStoreUpdater factory needs. The updater can therefore only be built once the maintainer, the
 * CRL store and both path builder factories can be resolved.
 */
package com.calvoria.android.application.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.PKISecurityServicesFactory;
import mitm.common.security.crl.CRLDownloader;
import mitm.common.security.crl.CRLStoreMaintainer;
import mitm.common.security.crl.CRLStoreUpdaterParametersBuilder;

public final class MainModule_ProvideCRLStoreUpdaterParametersBuilderFactory implements Factory<CRLStoreUpdaterParametersBuilder> {
  private final MainModule module;

  private final Provider<PKISecurityServicesFactory> securityServicesFactoryProvider;

  private final Provider<CRLDownloader> crlDownloaderProvider;

  private final Provider<CRLStoreMaintainer> crlStoreMaintainerProvider;

  public MainModule_ProvideCRLStoreUpdaterParametersBuilderFactory(MainModule module,
      Provider<PKISecurityServicesFactory> securityServicesFactoryProvider,
      Provider<CRLDownloader> crlDownloaderProvider,
      Provider<CRLStoreMaintainer> crlStoreMaintainerProvider) {
    this.module = module;
    this.securityServicesFactoryProvider = securityServicesFactoryProvider;
    this.crlDownloaderProvider = crlDownloaderProvider;
    this.crlStoreMaintainerProvider = crlStoreMaintainerProvider;
  }

  @Override
  public CRLStoreUpdaterParametersBuilder get() {
    // The three providers are asked in argument order: security services, then downloader, then
    // maintainer. If any of them throws, the later ones are not resolved and the module is not
    // called.
    return provideCRLStoreUpdaterParametersBuilder(module, securityServicesFactoryProvider.get(), crlDownloaderProvider.get(), crlStoreMaintainerProvider.get());
  }

  public static MainModule_ProvideCRLStoreUpdaterParametersBuilderFactory create(
      MainModule module,
      Provider<PKISecurityServicesFactory> securityServicesFactoryProvider,
      Provider<CRLDownloader> crlDownloaderProvider,
      Provider<CRLStoreMaintainer> crlStoreMaintainerProvider) {
    return new MainModule_ProvideCRLStoreUpdaterParametersBuilderFactory(module, securityServicesFactoryProvider, crlDownloaderProvider, crlStoreMaintainerProvider);
  }

  public static CRLStoreUpdaterParametersBuilder provideCRLStoreUpdaterParametersBuilder(
      MainModule module, PKISecurityServicesFactory securityServicesFactory,
      CRLDownloader crlDownloader, CRLStoreMaintainer crlStoreMaintainer) {
    // Rejects a null module result with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideCRLStoreUpdaterParametersBuilder(securityServicesFactory, crlDownloader, crlStoreMaintainer));
  }
}
