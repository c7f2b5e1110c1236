/*
 * Supplies the ImportStockCertificatesTask by collecting a Context, two X509CertStoreExt stores
 * and an ORMLite TransactionManager and passing them to
 * MainModule.provideImportStockCertificatesTask. The two stores have the same type, so only field
 * identity and argument position tell them apart. The constructor, get(), create and the static
 * method all keep the certificate store before the root store.
 */
package com.calvoria.android.application.dagger;

import android.content.Context;

import com.j256.ormlite.misc.TransactionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.certstore.X509CertStoreExt;

public final class MainModule_ProvideImportStockCertificatesTaskFactory implements Factory<ImportStockCertificatesTask> {
  private final MainModule module;

  private final Provider<Context> contextProvider;

  private final Provider<X509CertStoreExt> certStoreProvider;

  /**
   * This field has the same type as certStoreProvider, so swapping the two would still compile but
   * would hand the task each store in the other's place.
   */
  private final Provider<X509CertStoreExt> rootStoreProvider;

  private final Provider<TransactionManager> transactionManagerProvider;

  public MainModule_ProvideImportStockCertificatesTaskFactory(
      MainModule module,
      Provider<Context> contextProvider,
      Provider<X509CertStoreExt> certStoreProvider,
      Provider<X509CertStoreExt> rootStoreProvider,
      Provider<TransactionManager> transactionManagerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.certStoreProvider = certStoreProvider;
    this.rootStoreProvider = rootStoreProvider;
    this.transactionManagerProvider = transactionManagerProvider;
  }

  @Override
  public ImportStockCertificatesTask get() {
    // All four inputs are resolved in declaration order before the module method runs, so a
    // provider that throws stops the call before any task exists.
    return provideImportStockCertificatesTask(module, contextProvider.get(), certStoreProvider.get(), rootStoreProvider.get(), transactionManagerProvider.get());
  }

  public static MainModule_ProvideImportStockCertificatesTaskFactory create(
      MainModule module,
      Provider<Context> contextProvider,
      Provider<X509CertStoreExt> certStoreProvider,
      Provider<X509CertStoreExt> rootStoreProvider,
      Provider<TransactionManager> transactionManagerProvider) {
    // create is the same as calling the constructor and does no checking of its arguments.
    return new MainModule_ProvideImportStockCertificatesTaskFactory(module, contextProvider, certStoreProvider, rootStoreProvider, transactionManagerProvider);
  }

  public static ImportStockCertificatesTask provideImportStockCertificatesTask(
      MainModule instance, Context context, X509CertStoreExt certStore, X509CertStoreExt rootStore,
      TransactionManager transactionManager) {
    // A null task from the module is rejected with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideImportStockCertificatesTask(context, certStore, rootStore, transactionManager));
  }
}
