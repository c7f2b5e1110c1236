/*
 * Fills the four injected fields of a CTLViewActivity, each from its own Provider. create and the
 * constructor only store the providers. injectMembers calls get on each provider in turn and hands
 * the value to a static setter that assigns the field directly. This works because those fields
 * are package-private and this class is in the same package. The static setters can also be called
 * alone to set a single field.
 */
package com.calvoria.android.application.activity;

import android.view.LayoutInflater;

import com.j256.ormlite.misc.TransactionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

import mitm.common.security.KeyAndCertStore;
import mitm.common.security.ctl.CTL;

public final class CTLViewActivity_MembersInjector implements MembersInjector<CTLViewActivity> {
  private final Provider<LayoutInflater> inflaterProvider;

  private final Provider<CTL> ctlProvider;

  private final Provider<KeyAndCertStore> keyAndCertStoreProvider;

  private final Provider<TransactionManager> transactionManagerProvider;

  /**
   * Each argument is stored under its own field; the parameter order must match the one in create.
   */
  public CTLViewActivity_MembersInjector(Provider<LayoutInflater> inflaterProvider,
      Provider<CTL> ctlProvider, Provider<KeyAndCertStore> keyAndCertStoreProvider,
      Provider<TransactionManager> transactionManagerProvider) {
    this.inflaterProvider = inflaterProvider;
    this.ctlProvider = ctlProvider;
    this.keyAndCertStoreProvider = keyAndCertStoreProvider;
    this.transactionManagerProvider = transactionManagerProvider;
  }

  public static MembersInjector<CTLViewActivity> create(Provider<LayoutInflater> inflaterProvider,
      Provider<CTL> ctlProvider, Provider<KeyAndCertStore> keyAndCertStoreProvider,
      Provider<TransactionManager> transactionManagerProvider) {
    return new CTLViewActivity_MembersInjector(inflaterProvider, ctlProvider, keyAndCertStoreProvider, transactionManagerProvider);
  }

  /**
   * Whether get returns a new or a shared instance depends on how the binding is scoped; this
   * method treats both the same. If a get throws, fields set before it keep their values.
   */
  @Override
  public void injectMembers(CTLViewActivity instance) {
    injectInflater(instance, inflaterProvider.get());
    injectCtl(instance, ctlProvider.get());
    injectKeyAndCertStore(instance, keyAndCertStoreProvider.get());
    injectTransactionManager(instance, transactionManagerProvider.get());
  }

  public static void injectInflater(CTLViewActivity instance, LayoutInflater inflater) {
    instance.inflater = inflater;
  }

  public static void injectCtl(CTLViewActivity instance, CTL ctl) {
    instance.ctl = ctl;
  }

  public static void injectKeyAndCertStore(CTLViewActivity instance,
      KeyAndCertStore keyAndCertStore) {
    instance.keyAndCertStore = keyAndCertStore;
  }

  public static void injectTransactionManager(CTLViewActivity instance,
      TransactionManager transactionManager) {
    instance.transactionManager = transactionManager;
  }
}
