/*
 * Fills four injected fields of CRLViewActivity from one Provider each: the CRL store, the path
 * builder factory, the transaction manager and the layout inflater. The providers are kept by the
 * constructor or by create. injectMembers asks each provider for an instance and passes it to the
 * matching static inject method, which assigns the package-private field.
 */
package com.calvoria.android.application.activity;

import android.view.LayoutInflater;

import com.j256.ormlite.misc.TransactionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

import mitm.common.security.crl.CRLPathBuilderFactory;
import mitm.common.security.crlstore.X509CRLStoreExt;

public final class CRLViewActivity_MembersInjector implements MembersInjector<CRLViewActivity> {
  private final Provider<X509CRLStoreExt> crlStoreProvider;

  private final Provider<CRLPathBuilderFactory> pathBuilderFactoryProvider;

  private final Provider<TransactionManager> transactionManagerProvider;

  private final Provider<LayoutInflater> inflaterProvider;

  public CRLViewActivity_MembersInjector(Provider<X509CRLStoreExt> crlStoreProvider,
      Provider<CRLPathBuilderFactory> pathBuilderFactoryProvider,
      Provider<TransactionManager> transactionManagerProvider,
      Provider<LayoutInflater> inflaterProvider) {
    // The providers are only stored here. No instance is requested until injectMembers runs.
    this.crlStoreProvider = crlStoreProvider;
    this.pathBuilderFactoryProvider = pathBuilderFactoryProvider;
    this.transactionManagerProvider = transactionManagerProvider;
    this.inflaterProvider = inflaterProvider;
  }

  public static MembersInjector<CRLViewActivity> create(Provider<X509CRLStoreExt> crlStoreProvider,
      Provider<CRLPathBuilderFactory> pathBuilderFactoryProvider,
      Provider<TransactionManager> transactionManagerProvider,
      Provider<LayoutInflater> inflaterProvider) {
    return new CRLViewActivity_MembersInjector(crlStoreProvider, pathBuilderFactoryProvider, transactionManagerProvider, inflaterProvider);
  }

  @Override
  public void injectMembers(CRLViewActivity instance) {
    // Each call fetches values from the providers, so whether the activity gets a shared or a new
    // object depends on how each provider is bound.
    injectCrlStore(instance, crlStoreProvider.get());
    injectPathBuilderFactory(instance, pathBuilderFactoryProvider.get());
    injectTransactionManager(instance, transactionManagerProvider.get());
    injectInflater(instance, inflaterProvider.get());
  }

  /**
   * Static, so each field can also be set on its own without an injector instance.
   */
  public static void injectCrlStore(CRLViewActivity instance, X509CRLStoreExt crlStore) {
    instance.crlStore = crlStore;
  }

  public static void injectPathBuilderFactory(CRLViewActivity instance,
      CRLPathBuilderFactory pathBuilderFactory) {
    instance.pathBuilderFactory = pathBuilderFactory;
  }

  public static void injectTransactionManager(CRLViewActivity instance,
      TransactionManager transactionManager) {
    instance.transactionManager = transactionManager;
  }

  public static void injectInflater(CRLViewActivity instance, LayoutInflater inflater) {
    instance.inflater = inflater;
  }
}
