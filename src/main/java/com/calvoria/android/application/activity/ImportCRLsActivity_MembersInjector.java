/*
 * Sets the CRLStoreMaintainer field of an ImportCRLsActivity for Dagger. Each injectMembers call
 * takes a value from the stored provider, and the static setter assigns it straight to the field.
 * The activity's import task calls addCRLs on that field, so it must be set before an import runs.
 */
package com.calvoria.android.application.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import mitm.common.security.crl.CRLStoreMaintainer;

public final class ImportCRLsActivity_MembersInjector implements MembersInjector<ImportCRLsActivity> {
  private final Provider<CRLStoreMaintainer> crlStoreMaintainerProvider;

  public ImportCRLsActivity_MembersInjector(
      Provider<CRLStoreMaintainer> crlStoreMaintainerProvider) {
    this.crlStoreMaintainerProvider = crlStoreMaintainerProvider;
  }

  public static MembersInjector<ImportCRLsActivity> create(
      Provider<CRLStoreMaintainer> crlStoreMaintainerProvider) {
    return new ImportCRLsActivity_MembersInjector(crlStoreMaintainerProvider);
  }

  @Override
  public void injectMembers(ImportCRLsActivity instance) {
    injectCrlStoreMaintainer(instance, crlStoreMaintainerProvider.get());
  }

  public static void injectCrlStoreMaintainer(ImportCRLsActivity instance,
      CRLStoreMaintainer crlStoreMaintainer) {
    instance.crlStoreMaintainer = crlStoreMaintainer;
  }
}
