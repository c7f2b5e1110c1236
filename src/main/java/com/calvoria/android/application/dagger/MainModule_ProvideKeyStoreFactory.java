/*
 * Supplies the java.security.KeyStore that MainModule.provideKeyStore builds from an ORMLite
 * ConnectionSource and a PBEncryption instance.
 */
package com.calvoria.android.application.dagger;

import com.j256.ormlite.support.ConnectionSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.security.KeyStore;

import javax.inject.Provider;

import mitm.common.security.password.PBEncryption;

public final class MainModule_ProvideKeyStoreFactory implements Factory<KeyStore> {
  private final MainModule module;

  private final Provider<ConnectionSource> connectionSourceProvider;

  /**
   * Despite the name, this holds a PBEncryption provider, not the Encryptor type that other
   * factories in this package take.
   */
  private final Provider<PBEncryption> encryptorProvider;

  public MainModule_ProvideKeyStoreFactory(
      MainModule module,
      Provider<ConnectionSource> connectionSourceProvider,
      Provider<PBEncryption> encryptorProvider) {
    this.module = module;
    this.connectionSourceProvider = connectionSourceProvider;
    this.encryptorProvider = encryptorProvider;
  }

  @Override
  public KeyStore get() {
    // The connection source is resolved before the encryption helper, matching the module's
    // parameter order, and both lookups happen on every call.
    return provideKeyStore(module, connectionSourceProvider.get(), encryptorProvider.get());
  }

  public static MainModule_ProvideKeyStoreFactory create(
      MainModule module,
      Provider<ConnectionSource> connectionSourceProvider,
      Provider<PBEncryption> encryptorProvider) {
    return new MainModule_ProvideKeyStoreFactory(module, connectionSourceProvider, encryptorProvider);
  }

  public static KeyStore provideKeyStore(MainModule instance,
      ConnectionSource connectionSource, PBEncryption encryptor) {
    // A null KeyStore from the module is turned into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideKeyStore(connectionSource, encryptor));
  }
}
