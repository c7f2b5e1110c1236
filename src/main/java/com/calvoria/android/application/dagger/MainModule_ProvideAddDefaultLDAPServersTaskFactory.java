/*
 * Dagger factory that supplies an AddDefaultLDAPServersTask. It fetches an
 * LDAPServerSettingsManager and a TransactionManager from their providers and passes them to the
 * module's provideAddDefaultLDAPServersTask.
 */
package com.calvoria.android.application.dagger;

import com.calvoria.android.common.directory.LDAPServerSettingsManager;
import com.j256.ormlite.misc.TransactionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainModule_ProvideAddDefaultLDAPServersTaskFactory implements Factory<AddDefaultLDAPServersTask> {
  private final MainModule module;

  private final Provider<LDAPServerSettingsManager> ldapManagerProvider;

  private final Provider<TransactionManager> transactionManagerProvider;

  public MainModule_ProvideAddDefaultLDAPServersTaskFactory(MainModule module,
      Provider<LDAPServerSettingsManager> ldapManagerProvider,
      Provider<TransactionManager> transactionManagerProvider) {
    this.module = module;
    this.ldapManagerProvider = ldapManagerProvider;
    this.transactionManagerProvider = transactionManagerProvider;
  }

  @Override
  public AddDefaultLDAPServersTask get() {
    // Both dependencies are fetched on each get(), the manager before the transaction manager,
    // because arguments are evaluated left to right.
    return provideAddDefaultLDAPServersTask(module, ldapManagerProvider.get(), transactionManagerProvider.get());
  }

  public static MainModule_ProvideAddDefaultLDAPServersTaskFactory create(MainModule module,
      Provider<LDAPServerSettingsManager> ldapManagerProvider,
      Provider<TransactionManager> transactionManagerProvider) {
    return new MainModule_ProvideAddDefaultLDAPServersTaskFactory(module, ldapManagerProvider, transactionManagerProvider);
  }

  public static AddDefaultLDAPServersTask provideAddDefaultLDAPServersTask(MainModule instance,
      LDAPServerSettingsManager ldapManager, TransactionManager transactionManager) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns no task.
    return Preconditions.checkNotNullFromProvides(instance.provideAddDefaultLDAPServersTask(ldapManager, transactionManager));
  }
}
