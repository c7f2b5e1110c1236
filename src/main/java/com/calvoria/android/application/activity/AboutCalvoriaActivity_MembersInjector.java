/*
 * Injects the constants object into the about screen. The provider is held from construction, and
 * each injectMembers call takes a value from it and assigns the field through the static helper.
 * The helper can also be called on its own.
 */
package com.calvoria.android.application.activity;

import com.calvoria.android.application.CalvoriaConst;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AboutCalvoriaActivity_MembersInjector implements MembersInjector<AboutCalvoriaActivity> {
  private final Provider<CalvoriaConst> calvoriaConstProvider;

  public AboutCalvoriaActivity_MembersInjector(Provider<CalvoriaConst> calvoriaConstProvider) {
    this.calvoriaConstProvider = calvoriaConstProvider;
  }

  public static MembersInjector<AboutCalvoriaActivity> create(
      Provider<CalvoriaConst> calvoriaConstProvider) {
    return new AboutCalvoriaActivity_MembersInjector(calvoriaConstProvider);
  }

  @Override
  public void injectMembers(AboutCalvoriaActivity instance) {
    // Calls the provider on every injection, so which instance gets set depends on that provider.
    injectCalvoriaConst(instance, calvoriaConstProvider.get());
  }

  /**
   * Assigns the field directly, so calvoriaConst must stay non-private.
   */
  public static void injectCalvoriaConst(AboutCalvoriaActivity instance, CalvoriaConst calvoriaConst) {
    instance.calvoriaConst = calvoriaConst;
  }
}
