/*
 * Dagger factory that supplies an InputMethodManager. It passes a Context fetched on each get() to
 * the module's inputMethodManager method.
 */
package com.calvoria.android.application.dagger;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainModule_InputMethodManagerFactory implements Factory<InputMethodManager> {
  private final MainModule module;

  private final Provider<Context> contextProvider;

  public MainModule_InputMethodManagerFactory(MainModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public InputMethodManager get() {
    return inputMethodManager(module, contextProvider.get());
  }

  public static MainModule_InputMethodManagerFactory create(MainModule module,
      Provider<Context> contextProvider) {
    return new MainModule_InputMethodManagerFactory(module, contextProvider);
  }

  public static InputMethodManager inputMethodManager(MainModule instance, Context context) {
    // If the module method yields null, a NullPointerException is thrown rather than null being
    // returned.
    return Preconditions.checkNotNullFromProvides(instance.inputMethodManager(context));
  }
}
