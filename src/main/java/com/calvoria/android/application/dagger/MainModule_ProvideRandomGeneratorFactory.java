/*
 * Supplies a RandomGenerator from MainModule.provideRandomGenerator, which takes no dependencies,
 * so the factory stores only the module.
 */
package com.calvoria.android.application.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import mitm.common.security.crypto.RandomGenerator;

public final class MainModule_ProvideRandomGeneratorFactory implements Factory<RandomGenerator> {
  private final MainModule module;

  public MainModule_ProvideRandomGeneratorFactory(MainModule module) {
    this.module = module;
  }

  @Override
  public RandomGenerator get() {
    return provideRandomGenerator(module);
  }

  public static MainModule_ProvideRandomGeneratorFactory create(MainModule module) {
    return new MainModule_ProvideRandomGeneratorFactory(module);
  }

  /**
   * Each call reaches the module method again, with no caching here. A null result throws
   * NullPointerException.
   */
  public static RandomGenerator provideRandomGenerator(MainModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideRandomGenerator());
  }
}
