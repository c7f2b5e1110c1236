/*
 * Supplies PBEncryption from MainModule.providePBEncryption, which takes no dependencies, so this
 * factory holds only the module instance.
 */
package com.calvoria.android.application.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import mitm.common.security.password.PBEncryption;

public final class MainModule_ProvidePBEncryptionFactory implements Factory<PBEncryption> {
  private final MainModule module;

  public MainModule_ProvidePBEncryptionFactory(MainModule module) {
    this.module = module;
  }

  @Override
  public PBEncryption get() {
    return providePBEncryption(module);
  }

  public static MainModule_ProvidePBEncryptionFactory create(MainModule module) {
    return new MainModule_ProvidePBEncryptionFactory(module);
  }

  /**
   * Calls the module on every invocation and throws NullPointerException if it returns null.
   */
  public static PBEncryption providePBEncryption(MainModule module) {
    return Preconditions.checkNotNullFromProvides(module.providePBEncryption());
  }
}
