/*
 * Supplies a PasswordGenerator from the static, dependency-free
 * MainModule.providePasswordGenerator, so one shared factory instance serves every caller.
 */
package com.calvoria.android.application.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import mitm.common.security.password.PasswordGenerator;

public final class MainModule_ProvidePasswordGeneratorFactory implements Factory<PasswordGenerator> {
  @Override
  public PasswordGenerator get() {
    return providePasswordGenerator();
  }

  public static MainModule_ProvidePasswordGeneratorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PasswordGenerator providePasswordGenerator() {
    return Preconditions.checkNotNullFromProvides(MainModule.providePasswordGenerator());
  }

  /**
   * The holder class delays creating that instance until create() first touches it. JVM class
   * initialisation ensures it is created once, even under concurrent first calls.
   */
  private static final class InstanceHolder {
    private static final MainModule_ProvidePasswordGeneratorFactory INSTANCE = new MainModule_ProvidePasswordGeneratorFactory();
  }
}
