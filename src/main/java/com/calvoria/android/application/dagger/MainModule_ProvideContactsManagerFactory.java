/*
 * Supplies a ContactsManager built by MainModule.provideContactsManager from an Android Context.
 * The Context provider is stored at construction and asked only inside get(), once per call. This
 * class keeps no ContactsManager between calls.
 */
package com.calvoria.android.application.dagger;

import android.content.Context;

import com.calvoria.android.common.contacts.ContactsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MainModule_ProvideContactsManagerFactory implements Factory<ContactsManager> {
  private final MainModule module;

  private final Provider<Context> contextProvider;

  public MainModule_ProvideContactsManagerFactory(MainModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ContactsManager get() {
    return provideContactsManager(module, contextProvider.get());
  }

  public static MainModule_ProvideContactsManagerFactory create(MainModule module,
      Provider<Context> contextProvider) {
    return new MainModule_ProvideContactsManagerFactory(module, contextProvider);
  }

  public static ContactsManager provideContactsManager(MainModule module, Context context) {
    // A null from the module becomes a NullPointerException rather than an injected null.
    return Preconditions.checkNotNullFromProvides(module.provideContactsManager(context));
  }
}
