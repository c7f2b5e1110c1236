/*
 * Supplies an IDGenerator built by MainModule.provideIDGenerator from a RandomGenerator obtained
 * through its provider.
 */
package com.calvoria.android.application.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.crypto.RandomGenerator;
import mitm.common.util.IDGenerator;

public final class MainModule_ProvideIDGeneratorFactory implements Factory<IDGenerator> {
  private final MainModule module;

  private final Provider<RandomGenerator> randomGeneratorProvider;

  public MainModule_ProvideIDGeneratorFactory(
      MainModule module, Provider<RandomGenerator> randomGeneratorProvider) {
    this.module = module;
    this.randomGeneratorProvider = randomGeneratorProvider;
  }

  @Override
  public IDGenerator get() {
    // The RandomGenerator is fetched from its provider on every call and passed straight to the
    // module, since this class keeps no instance of its own.
    return provideIDGenerator(module, randomGeneratorProvider.get());
  }

  public static MainModule_ProvideIDGeneratorFactory create(
      MainModule module, Provider<RandomGenerator> randomGeneratorProvider) {
    return new MainModule_ProvideIDGeneratorFactory(module, randomGeneratorProvider);
  }

  public static IDGenerator provideIDGenerator(MainModule instance, RandomGenerator randomGenerator) {
    // A null from the module becomes a NullPointerException here instead of reaching whatever
    // injected the IDGenerator.
    return Preconditions.checkNotNullFromProvides(instance.provideIDGenerator(randomGenerator));
  }
}
