/*
 * Fills the two injected fields of LDAPServerSettingsActivity from Dagger providers. The
 * constructor, or create, keeps one provider per field. injectMembers then asks each provider for
 * a value and assigns it through the static helpers, which write the package-private fields
 * directly.
 */
package com.calvoria.android.application.activity;

import com.calvoria.android.common.directory.LDAPServerSettingsManager;
import com.j256.ormlite.misc.TransactionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LDAPServerSettingsActivity_MembersInjector
    implements MembersInjector<LDAPServerSettingsActivity> {
  private final Provider<LDAPServerSettingsManager> serverSettingsManagerProvider;

  private final Provider<TransactionManager> transactionManagerProvider;

  public LDAPServerSettingsActivity_MembersInjector(
      Provider<LDAPServerSettingsManager> serverSettingsManagerProvider,
      Provider<TransactionManager> transactionManagerProvider) {
    this.serverSettingsManagerProvider = serverSettingsManagerProvider;
    this.transactionManagerProvider = transactionManagerProvider;
  }

  public static MembersInjector<LDAPServerSettingsActivity> create(
      Provider<LDAPServerSettingsManager> serverSettingsManagerProvider,
      Provider<TransactionManager> transactionManagerProvider) {
    return new LDAPServerSettingsActivity_MembersInjector(serverSettingsManagerProvider, transactionManagerProvider);
  }

  @Override
  public void injectMembers(LDAPServerSettingsActivity instance) {
    // get is called on every injection, so whether activities share one instance depends on how
    // the providers are scoped.
    injectServerSettingsManager(instance, serverSettingsManagerProvider.get());
    injectTransactionManager(instance, transactionManagerProvider.get());
  }

  /**
   * Static so that a caller already holding a value can set this one field without a provider; it
   * works only because the field is not private.
   */
  public static void injectServerSettingsManager(LDAPServerSettingsActivity instance,
      LDAPServerSettingsManager serverSettingsManager) {
    instance.serverSettingsManager = serverSettingsManager;
  }

  public static void injectTransactionManager(LDAPServerSettingsActivity instance,
      TransactionManager transactionManager) {
    instance.transactionManager = transactionManager;
  }
}
