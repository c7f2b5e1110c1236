/*
 * Builds the launch intent for the passphrase dialog when it must open in its own task and report
 * its result by broadcast.
 */
package com.calvoria.android.application.activity.dialog;

import android.content.Context;
import android.content.Intent;

import com.calvoria.android.application.activity.KeyStorePassphraseDialog;

public class NewTaskKeyStorePassphraseDialog extends Hilt_NewTaskKeyStorePassphraseDialog
{
	/*
	 * Creates an intent which starts the dialog in a new task and broadcasts the result
	 */
	public static Intent createKeyStorePassphraseIntent(Context context, KeyStorePassphraseDialog.Mode 
			mode, String errorMessage)
	{
		Intent intent = new Intent(context, NewTaskKeyStorePassphraseDialog.class);

		// NEW_TASK lets a non-activity context start this activity, and setFlags replaces any
		// flags already on the intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The mode is stored as the constant's name string rather than as the enum itself.
		intent.putExtra("mode", mode.name());
		intent.putExtra("broadcastResult", true);
		
		// With no message, the extra is left out entirely rather than stored as null.
		if (errorMessage != null) {
			intent.putExtra("errorMessage", errorMessage);
		}
				
		return intent;
	}
}
