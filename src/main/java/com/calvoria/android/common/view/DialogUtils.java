/*
 * Dismisses a dialog, and skips null so callers need no check.
 */
package com.calvoria.android.common.view;

import android.app.Dialog;

public class DialogUtils
{
    public static void dismiss(Dialog dialog)
    {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
