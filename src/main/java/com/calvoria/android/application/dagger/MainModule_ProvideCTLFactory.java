/*
 * Supplies a CTL by asking MainModule.provideCTL to derive it from a CTLManager. The CTL manager
 * factory in this package builds that manager from the ConnectionSource. Each get() call resolves
 * the manager again and then calls the module.
 */
package com.calvoria.android.application.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import mitm.common.security.ctl.CTL;
import mitm.common.security.ctl.CTLManager;

public final class MainModule_ProvideCTLFactory implements Factory<CTL> {
  private final MainModule module;

  private final Provider<CTLManager> ctlManagerProvider;

  public MainModule_ProvideCTLFactory(MainModule module, Provider<CTLManager> ctlManagerProvider) {
    this.module = module;
    this.ctlManagerProvider = ctlManagerProvider;
  }

  @Override
  public CTL get() {
    return provideCTL(module, ctlManagerProvider.get());
  }

  public static MainModule_ProvideCTLFactory create(MainModule module,
      Provider<CTLManager> ctlManagerProvider) {
    return new MainModule_ProvideCTLFactory(module, ctlManagerProvider);
  }

  public static CTL provideCTL(MainModule module, CTLManager ctlManager) {
    // A null CTL from the module raises a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideCTL(ctlManager));
  }
}
