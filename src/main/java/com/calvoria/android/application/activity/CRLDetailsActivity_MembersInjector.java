/*
 * Dagger members injector that fills the three injected fields of a CRLDetailsActivity: the CRL
 * store, the path builder factory and the transaction manager. injectMembers takes a value from
 * each provider on every call and assigns it through a static per-field method. Each static method
 * can also be called on its own with a ready value.
 */
package com.calvoria.android.application.activity;

import com.j256.ormlite.misc.TransactionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

import mitm.common.security.crl.CRLPathBuilderFactory;
import mitm.common.security.crlstore.X509CRLStoreExt;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CRLDetailsActivity_MembersInjector implements MembersInjector<CRLDetailsActivity> {
  // The providers are held for the injector's lifetime and queried only in injectMembers.
  private final Provider<X509CRLStoreExt> crlStoreProvider;

  private final Provider<CRLPathBuilderFactory> pathBuilderFactoryProvider;

  private final Provider<TransactionManager> transactionManagerProvider;

  public CRLDetailsActivity_MembersInjector(Provider<X509CRLStoreExt> crlStoreProvider,
      Provider<CRLPathBuilderFactory> pathBuilderFactoryProvider,
      Provider<TransactionManager> transactionManagerProvider) {
    this.crlStoreProvider = crlStoreProvider;
    this.pathBuilderFactoryProvider = pathBuilderFactoryProvider;
    this.transactionManagerProvider = transactionManagerProvider;
  }

  // Static factory equivalent to the constructor; the arguments must come in the same order as the
  // constructor's.
  public static MembersInjector<CRLDetailsActivity> create(Provider<X509CRLStoreExt> crlStoreProvider,
      Provider<CRLPathBuilderFactory> pathBuilderFactoryProvider,
      Provider<TransactionManager> transactionManagerProvider) {
    return new CRLDetailsActivity_MembersInjector(crlStoreProvider, pathBuilderFactoryProvider, transactionManagerProvider);
  }

  @Override
  public void injectMembers(CRLDetailsActivity instance) {
    // The three assignments touch separate fields and do not depend on one another.
    injectCrlStore(instance, crlStoreProvider.get());
    injectPathBuilderFactory(instance, pathBuilderFactoryProvider.get());
    injectTransactionManager(instance, transactionManagerProvider.get());
  }

  public static void injectCrlStore(CRLDetailsActivity instance, X509CRLStoreExt crlStore) {
    instance.crlStore = crlStore;
  }

  public static void injectPathBuilderFactory(CRLDetailsActivity instance,
      CRLPathBuilderFactory pathBuilderFactory) {
    instance.pathBuilderFactory = pathBuilderFactory;
  }

  public static void injectTransactionManager(CRLDetailsActivity instance,
      TransactionManager transactionManager) {
    instance.transactionManager = transactionManager;
  }
}
