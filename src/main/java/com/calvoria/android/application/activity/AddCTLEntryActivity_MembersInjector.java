/*
 * Dagger members injector that fills the ctl field of an AddCTLEntryActivity from a Provider.
 * injectMembers asks the provider for a CTL on each call and assigns it through the static
 * injectCtl. injectCtl can also be called directly with an existing CTL.
 */
package com.calvoria.android.application.activity;

import dagger.MembersInjector;

import javax.inject.Provider;

import mitm.common.security.ctl.CTL;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AddCTLEntryActivity_MembersInjector implements MembersInjector<AddCTLEntryActivity> {
  private final Provider<CTL> ctlProvider;

  public AddCTLEntryActivity_MembersInjector(Provider<CTL> ctlProvider) {
    this.ctlProvider = ctlProvider;
  }

  public static MembersInjector<AddCTLEntryActivity> create(Provider<CTL> ctlProvider) {
    return new AddCTLEntryActivity_MembersInjector(ctlProvider);
  }

  @Override
  public void injectMembers(AddCTLEntryActivity instance) {
    injectCtl(instance, ctlProvider.get());
  }

  public static void injectCtl(AddCTLEntryActivity instance, CTL ctl) {
    instance.ctl = ctl;
  }
}
