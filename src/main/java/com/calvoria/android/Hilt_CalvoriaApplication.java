package com.calvoria.android;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base for {@link CalvoriaApplication}. It holds the application's singleton component,
 * built once on first use, and injects the application in onCreate.
 */
abstract class Hilt_CalvoriaApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      // Every activity component is built under this one component.
      return DaggerCalvoriaApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_CalvoriaApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection runs before the subclass's own onCreate code.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    // The flag makes injection run only once, even if it is reached more than once.
    if (!injected) {
      injected = true;
      ((CalvoriaApplication_GeneratedInjector) generatedComponent()).injectCalvoriaApplication(
          UnsafeCasts.<CalvoriaApplication>unsafeCast(this));
    }
  }
}
