/*
 * Supplies an LDAPServerSettingsManager that MainModule.provideLDAPServerSettingsManager builds
 * over a NamedBlobManager obtained from its provider.
 */
package com.calvoria.android.application.dagger;

import com.calvoria.android.common.directory.LDAPServerSettingsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.properties.NamedBlobManager;

public final class MainModule_ProvideLDAPServerSettingsManagerFactory implements Factory<LDAPServerSettingsManager> {
  private final MainModule module;

  private final Provider<NamedBlobManager> namedBlobManagerProvider;

  public MainModule_ProvideLDAPServerSettingsManagerFactory(
      MainModule module, Provider<NamedBlobManager> namedBlobManagerProvider) {
    // Storing the provider rather than its value defers the NamedBlobManager lookup until get().
    this.module = module;
    this.namedBlobManagerProvider = namedBlobManagerProvider;
  }

  @Override
  public LDAPServerSettingsManager get() {
    // The NamedBlobManager is looked up on each get() and then passed through the static method,
    // so the null check applies on this path too.
    return provideLDAPServerSettingsManager(module, namedBlobManagerProvider.get());
  }

  public static MainModule_ProvideLDAPServerSettingsManagerFactory create(
      MainModule module, Provider<NamedBlobManager> namedBlobManagerProvider) {
    return new MainModule_ProvideLDAPServerSettingsManagerFactory(module, namedBlobManagerProvider);
  }

  public static LDAPServerSettingsManager provideLDAPServerSettingsManager(MainModule instance,
      NamedBlobManager namedBlobManager) {
    // A NullPointerException is thrown if the module returns no manager.
    return Preconditions.checkNotNullFromProvides(instance.provideLDAPServerSettingsManager(namedBlobManager));
  }
}
