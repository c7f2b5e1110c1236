/*
 * Implements Dagger's MembersInjector for DownloadCRLsActivity, which has a single injected field.
 * It keeps a Provider for CRLStoreUpdater and, on each injectMembers call, takes one value from it
 * and writes it into the activity's field.
 */
package com.calvoria.android.application.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import mitm.common.security.crl.CRLStoreUpdater;

public final class DownloadCRLsActivity_MembersInjector implements MembersInjector<DownloadCRLsActivity> {
  private final Provider<CRLStoreUpdater> crlStoreUpdaterProvider;

  public DownloadCRLsActivity_MembersInjector(
      Provider<CRLStoreUpdater> crlStoreUpdaterProvider) {
    this.crlStoreUpdaterProvider = crlStoreUpdaterProvider;
  }

  public static MembersInjector<DownloadCRLsActivity> create(
      Provider<CRLStoreUpdater> crlStoreUpdaterProvider) {
    return new DownloadCRLsActivity_MembersInjector(crlStoreUpdaterProvider);
  }

  @Override
  public void injectMembers(DownloadCRLsActivity instance) {
    injectCrlStoreUpdater(instance, crlStoreUpdaterProvider.get());
  }

  public static void injectCrlStoreUpdater(DownloadCRLsActivity instance,
      CRLStoreUpdater crlStoreUpdater) {
    // Direct field write, so the crlStoreUpdater field must stay non-private.
    instance.crlStoreUpdater = crlStoreUpdater;
  }
}
