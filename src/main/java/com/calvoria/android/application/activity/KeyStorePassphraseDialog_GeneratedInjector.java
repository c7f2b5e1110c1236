/*
 * Hilt entry point declaring injection of KeyStorePassphraseDialog's fields, including its
 * passphrase encryptor, within the activity component.
 */
package com.calvoria.android.application.activity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface KeyStorePassphraseDialog_GeneratedInjector {
  void injectKeyStorePassphraseDialog(KeyStorePassphraseDialog keyStorePassphraseDialog);
}
