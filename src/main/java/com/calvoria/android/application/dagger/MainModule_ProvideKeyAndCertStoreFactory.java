/*
 * Supplies a KeyAndCertStore that MainModule.provideKeyAndCertStore assembles from an
 * X509CertStoreExt, a java.security.KeyStore and a PasswordProvider. get() resolves the three
 * providers and passes them through the static provideKeyAndCertStore, which both calls the module
 * and rejects a null result.
 */
package com.calvoria.android.application.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.security.KeyStore;

import javax.inject.Provider;

import mitm.common.security.KeyAndCertStore;
import mitm.common.security.certstore.X509CertStoreExt;
import mitm.common.security.password.PasswordProvider;

public final class MainModule_ProvideKeyAndCertStoreFactory implements Factory<KeyAndCertStore> {
  private final MainModule module;

  private final Provider<X509CertStoreExt> certStoreProvider;

  private final Provider<KeyStore> keyStoreProvider;

  /**
   * This field is a javax.inject.Provider, and its get() yields the PasswordProvider the module
   * needs.
   */
  private final Provider<PasswordProvider> passwordProvider;

  public MainModule_ProvideKeyAndCertStoreFactory(
      MainModule module,
      Provider<X509CertStoreExt> certStoreProvider,
      Provider<KeyStore> keyStoreProvider,
      Provider<PasswordProvider> passwordProvider) {
    this.module = module;
    this.certStoreProvider = certStoreProvider;
    this.keyStoreProvider = keyStoreProvider;
    this.passwordProvider = passwordProvider;
  }

  @Override
  public KeyAndCertStore get() {
    // Inputs are resolved in the order certificate store, key store, password provider, and every
    // call repeats all three lookups.
    return provideKeyAndCertStore(module, certStoreProvider.get(), keyStoreProvider.get(), passwordProvider.get());
  }

  public static MainModule_ProvideKeyAndCertStoreFactory create(
      MainModule module,
      Provider<X509CertStoreExt> certStoreProvider,
      Provider<KeyStore> keyStoreProvider,
      Provider<PasswordProvider> passwordProvider) {
    return new MainModule_ProvideKeyAndCertStoreFactory(module, certStoreProvider, keyStoreProvider, passwordProvider);
  }

  public static KeyAndCertStore provideKeyAndCertStore(MainModule instance,
      X509CertStoreExt certStore, KeyStore keyStore, PasswordProvider passwordProvider) {
    // A null KeyAndCertStore from the module causes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideKeyAndCertStore(certStore, keyStore, passwordProvider));
  }
}
