/*
 * Supplies a MailResolver from MainModule.provideMailResolver, given the Context that
 * applicationProvider yields.
 */
package com.calvoria.android.application.dagger;

import android.content.Context;

import com.calvoria.android.common.mail.MailResolver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainModule_ProvideMailResolverFactory implements Factory<MailResolver> {
  private final MainModule module;

  /**
   * The field is typed as Provider<Context>, so any Context bound in the graph for this parameter
   * is what arrives here, whatever the field name suggests.
   */
  private final Provider<Context> applicationProvider;

  public MainModule_ProvideMailResolverFactory(
      MainModule module, Provider<Context> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public MailResolver get() {
    // Each call resolves the Context again and asks the module for a new resolver.
    return provideMailResolver(module, applicationProvider.get());
  }

  public static MainModule_ProvideMailResolverFactory create(
      MainModule module, Provider<Context> applicationProvider) {
    return new MainModule_ProvideMailResolverFactory(module, applicationProvider);
  }

  public static MailResolver provideMailResolver(MainModule instance, Context application) {
    // checkNotNullFromProvides refuses a null MailResolver.
    return Preconditions.checkNotNullFromProvides(instance.provideMailResolver(application));
  }
}
