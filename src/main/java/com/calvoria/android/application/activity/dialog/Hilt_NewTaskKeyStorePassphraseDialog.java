/*
 * Performs Hilt member injection for the new-task passphrase dialog. The constructor registers a
 * listener that calls inject() once the activity's context becomes available, and inject() hands
 * this object to the injector taken from the component holder.
 */
package com.calvoria.android.application.activity.dialog;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.calvoria.android.application.activity.KeyStorePassphraseDialog;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

abstract class Hilt_NewTaskKeyStorePassphraseDialog extends KeyStorePassphraseDialog {
  private boolean injected = false;

  Hilt_NewTaskKeyStorePassphraseDialog() {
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
  protected void inject() {
    // The flag limits injection to a single run: a second call to inject(), from the listener or
    // from anywhere else, does nothing.
    if (!injected) {
      injected = true;
      ((NewTaskKeyStorePassphraseDialog_GeneratedInjector) UnsafeCasts.<GeneratedComponentManagerHolder>unsafeCast(this).generatedComponent()).injectNewTaskKeyStorePassphraseDialog(
          UnsafeCasts.<NewTaskKeyStorePassphraseDialog>unsafeCast(this));
    }
  }
}
