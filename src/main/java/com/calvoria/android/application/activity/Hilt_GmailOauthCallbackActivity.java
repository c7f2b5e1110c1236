/*
 * Gives GmailOauthCallbackActivity its dependencies when the activity's context becomes available.
 * The constructor adds a context listener that calls inject. inject obtains the activity component
 * via componentManager, casts it to the injector interface and injects the subclass once. The
 * component manager is created lazily under a lock and reused afterwards, and the default
 * view-model factory is wrapped so Hilt can build view models for this activity.
 */
package com.calvoria.android.application.activity;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base for {@link GmailOauthCallbackActivity}.
 * It injects the subclass through the activity component once a context becomes available.
 */
abstract class Hilt_GmailOauthCallbackActivity extends BaseActivity implements GeneratedComponentManagerHolder {
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  Hilt_GmailOauthCallbackActivity() {
    super();
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final ActivityComponentManager componentManager() {
    // The manager is made once, on first use, and builds the activity component under the
    // application's singleton component.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          // The second null check, made inside the lock, stops two threads that both saw null from
          // each creating a separate manager.
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((GmailOauthCallbackActivity_GeneratedInjector) this.generatedComponent()).injectGmailOauthCallbackActivity(
          UnsafeCasts.<GmailOauthCallbackActivity>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's activity factory is layered over BaseActivity's default factory. View models that
    // Hilt knows get their dependencies, and other requests are passed on to the default factory.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
