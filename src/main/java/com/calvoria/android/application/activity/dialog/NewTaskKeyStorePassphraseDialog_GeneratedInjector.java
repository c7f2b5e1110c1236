/*
 * Declares the single call that injects dependencies into a NewTaskKeyStorePassphraseDialog.
 */
package com.calvoria.android.application.activity.dialog;

public interface NewTaskKeyStorePassphraseDialog_GeneratedInjector {
  void injectNewTaskKeyStorePassphraseDialog(
      NewTaskKeyStorePassphraseDialog newTaskKeyStorePassphraseDialog);
}
