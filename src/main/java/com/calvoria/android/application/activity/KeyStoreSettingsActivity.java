/*
 * Screen for the key store's passphrase timeout, for setting or changing its passphrase, and for a
 * two-step wipe of the key store. Each passphrase is entered in KeyStorePassphraseDialog, started
 * for a result. The CHANGE_PASSWORD_RESULT path sets or replaces the password, while the
 * ASK_PASSWORD_RESULT path checks the current passphrase before a changed timeout is saved with
 * force set. Passphrases come back encrypted in the result Intent and are decrypted with the
 * injected PassphraseEncryptor. Clearing runs in ClearKeyStoreTask: it removes the certificates
 * returned by the store's iterator inside one database transaction, then clears the stored
 * password, while a non-cancelable progress dialog is shown.
 */
package com.calvoria.android.application.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calvoria.android.application.R;
import com.calvoria.android.application.other.KeyStorePasswordManager;
import com.calvoria.android.application.other.PassphraseEncryptor;
import com.calvoria.android.application.robo.SafeAsyncTask;
import com.calvoria.android.application.settings.KeyStoreSettings;
import com.calvoria.android.common.view.DialogUtils;
import com.j256.ormlite.misc.TransactionManager;

import java.security.cert.X509Certificate;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import mitm.common.security.KeyAndCertStore;
import mitm.common.security.certstore.MissingKeyAlias;
import mitm.common.security.certstore.X509CertStoreEntry;
import mitm.common.security.crypto.EncryptorException;
import mitm.common.security.password.IncorrectPasswordException;
import mitm.common.util.CloseableIterator;

import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyStoreSettingsActivity extends Hilt_KeyStoreSettingsActivity
{
	private static final Logger logger = LoggerFactory.getLogger(KeyStoreSettingsActivity.class);

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to pick the handler for
     * each returned passphrase.
     */
    private final static int CHANGE_PASSWORD_RESULT = 0;
    /**
     * Sharing the value 1 with PROGRESS_DIALOG does no harm, since request codes and dialog ids
     * are matched in separate places.
     */
    private final static int ASK_PASSWORD_RESULT = 1;
    
    /*
     * A progressdialog
     */
    private final static int PROGRESS_DIALOG = 1;  
    
    /*
     * A dialog that asks the user for confirmation before the keystore will be cleared
     */
    private final static int CONFIRM_CLEAR_KEYSTORE_DIALOG = 2;  
    
    /*
     * A dialog that asks the user a second time for confirmation before the keystore will be cleared
     */
    private final static int CONFIRM_CLEAR_KEYSTORE_AGAIN_DIALOG = 3;  
    
    /**
     * Source of the timeout shown in the edit field; save compares the field against it and
     * persists the new value.
     */
    @Inject
    KeyStoreSettings settings;
    
    /**
     * Used to test whether a password exists and to check, set, generate or clear it with a
     * passphrase.
     */
    @Inject 
    KeyStorePasswordManager keyStorePasswordManager;

    @Inject
    KeyAndCertStore keyAndCertStore;
    
    /**
     * Decrypts the passphrases that KeyStorePassphraseDialog puts in its result Intent.
     */
    @Inject
    PassphraseEncryptor passphraseEncryptor;
    
    /**
     * Wraps all certificate removals in ClearKeyStoreTask so they commit or roll back as one unit.
     */
    @Inject
    TransactionManager transactionManager;
    
    protected EditText passphraseTimeoutEdit;
    protected Button changePassphraseTimeoutButton;
    protected Button timeoutSave;
    
    /**
     * Assigned when onCreateDialog builds the progress dialog; onFinally dismisses it through this
     * reference.
     */
    private ProgressDialog progressDialog;
    
    /*
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        
        setContentView(R.layout.keystore_settings);
        
        passphraseTimeoutEdit = findViewById(R.id.KeyStoreSettingsPassphraseTimeout);
        changePassphraseTimeoutButton = findViewById(R.id.KeyStoreSettingsChangePassphrase);
        timeoutSave = findViewById(R.id.KeyStoreSettingsChangeTimeout);
        
        // The field starts with the stored value, so an unedited field later compares equal and
        // saves without a prompt.
        passphraseTimeoutEdit.setText(Integer.toString(settings.getPassphraseTimeout()));
        
    	// A null message opens the passphrase dialog with no extra text.
    	changePassphraseTimeoutButton.setOnClickListener((v) -> openChangeKeyStorePassphraseActivity(null));
    	// save(false) may not save at once: with a password set and a changed timeout it first
    	// asks for the passphrase.
    	timeoutSave.setOnClickListener((v) -> save(false));
    }	
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.keystore_settings_menu, menu);
        return true;
    }	    
        
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	// Only the first of two confirmations opens here; clearKeyStore runs only from the second
    	// dialog's OK button.
    	if (item.getItemId() == R.id.keystore_settings_clear_keystore_menu_item) {
    		showDialog(CONFIRM_CLEAR_KEYSTORE_DIALOG);
                
        	return true;
        }
        
        return super.onOptionsItemSelected(item);
    }	
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
       super.onActivityResult( requestCode, resultCode, data ); // Always call the superclass method first
       
       // resultCode is not checked; each handler returns without doing anything when the Intent or
       // its encrypted passphrase is null.
       switch(requestCode)
       {
           case CHANGE_PASSWORD_RESULT:
               changeKeyStorePassword(data);    
               break;
               
           case ASK_PASSWORD_RESULT:
               askKeyStorePassword(data);    
               break;
       }
    }       
	
    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	switch (id)
    	{
    		case PROGRESS_DIALOG: {
    			return createProgressDialog();
    		}
    		
    		case CONFIRM_CLEAR_KEYSTORE_DIALOG: {
    			return createConfirmClearKeystoreDialog();
    		}    		

    		case CONFIRM_CLEAR_KEYSTORE_AGAIN_DIALOG: {
    			return createConfirmClearKeystoreDialogAgain();
    		}    		
    	}
    	
    	return null;
    }

	private Dialog createProgressDialog()
	{
		// Not cancelable, so the user cannot close it while the task runs; only onFinally
		// dismisses it.
		progressDialog = new ProgressDialog(this);
	    progressDialog.setMessage(getString(R.string.clear_keystore_progress));
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progressDialog.setCancelable(false);
	    
	    return progressDialog;
	}	

	private Dialog createConfirmClearKeystoreDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setIcon(R.drawable.alert_dialog_icon);
		builder.setTitle(R.string.confirm_clear_keystore_title);
		builder.setMessage(R.string.confirm_clear_keystore)
		.setPositiveButton(R.string.confirm_clear_keystore_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Accepting the first warning opens the second one instead of clearing.
				showDialog(CONFIRM_CLEAR_KEYSTORE_AGAIN_DIALOG);
			}
		})
		.setNegativeButton(R.string.confirm_clear_keystore_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// nothing to do
			}
		});
		
		return builder.create();
	}	
	
	private Dialog createConfirmClearKeystoreDialogAgain()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setIcon(R.drawable.alert_dialog_icon);
		builder.setTitle(R.string.confirm_clear_keystore_again_title);
		builder.setMessage(R.string.confirm_clear_keystore_again)
		.setPositiveButton(R.string.confirm_clear_keystore_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Both warnings accepted: start the wipe.
				clearKeyStore();
			}
		})
		.setNegativeButton(R.string.confirm_clear_keystore_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// nothing to do
			}
		});
		
		return builder.create();
	}	
	
	/**
	 * Returns false both on a save error and when saving is put off until the passphrase prompt
	 * returns. Only the passphrase prompt reads the result.
	 */
	private boolean save(boolean force)
	{
		boolean success = true;
		
		try {
            // Empty or non-numeric text falls back to 60, e.g. "abc" gives 60 and "15" gives 15.
            int passphraseTimeout = NumberUtils.toInt(passphraseTimeoutEdit.getText().toString(), 60);

            // A prompt is needed only if a password exists and the value differs; e.g. stored 60
            // and field 60 saves at once, stored 60 and field 15 asks first.
            if (!force && keyStorePasswordManager.isPasswordSet() && 
                passphraseTimeout != settings.getPassphraseTimeout())
            {
            	/*
            	 * Changing the timeout while a password is set requires the
            	 * passphrase first. Once the correct passphrase has been
            	 * entered, the settings are saved with force set.
            	 */
            	
            	askForKeyStorePassphrase(null);
            	
            	/*
            	 * We should NOT continue here.
            	 */
            	return false;
            }
            
            settings.setPassphraseTimeout(passphraseTimeout);
            
            settings.save();
		}
		catch(Exception e)
		{
			// Any failure, including one from settings.save, is logged and shown as a toast, and
			// the method returns false.
			logger.error("Error saving settings", e);
			
			Toast toast = Toast.makeText(this, getString(
					R.string.settings_save_error, e.getMessage()), Toast.LENGTH_LONG);
			toast.show();		
			
			success = false;
		}
		
		return success;
	}
	
    private void openChangeKeyStorePassphraseActivity(String message)
    {
        // The mode follows whether a password exists, which also decides how
        // changeKeyStorePassword reads the result: both passphrases for RENEW, only the current
        // one for NEW.
        Intent intent = KeyStorePassphraseDialog.createKeyStorePassphraseIntent(this, 
        		                                           keyStorePasswordManager.isPasswordSet() ? 
        		                                           KeyStorePassphraseDialog.Mode.RENEW :
        		                                           KeyStorePassphraseDialog.Mode.NEW, 
        		                                           message);    	
        
        startActivityForResult(intent, CHANGE_PASSWORD_RESULT);        
    }
    
    private void changeKeyStorePassword(Intent intent)
    {
        if (intent != null)
        {
            // With no password set, this "current" value is the passphrase just chosen and is used
            // to generate the password.
            byte[] encryptedPassphrase = KeyStorePassphraseDialog.getCurrentEncryptedPassphrase(intent);

            if (encryptedPassphrase != null)
            {
                try {
                	/*
                	 * Decrypt the passphrase
                	 */
                	char[] passphrase = passphraseEncryptor.decrypt(encryptedPassphrase);
                	
                	if (keyStorePasswordManager.isPasswordSet())
                	{
                		/*
                		 * Try and get the current password. Note: this will throw an 
                		 * IncorrectPasswordException if the current passphrase is not
                		 * correct so if no exception is thrown the current passpord is correct
                		 */
                		char[] currentPassphrase = keyStorePasswordManager.getPassword(passphrase);
                		
                        /*
                         * Decrypt the passphrase
                         */
                        byte[] encryptedNewPassphrase = KeyStorePassphraseDialog.getNewEncryptedPassphrase(intent);
                        
                        char[] newPassphrase = passphraseEncryptor.decrypt(encryptedNewPassphrase);
                        
                        /*
                         * old password was correct, we are allowed to now change it to the new password
                         */
                        keyStorePasswordManager.setPassword(currentPassphrase, newPassphrase);
                	}
                	else {
                		/*
                		 * Generate a new password
                		 */
                		keyStorePasswordManager.generatePassword(passphrase);
                	}
                }
                catch(IncorrectPasswordException e)
                {
                	// Wrong passphrase: reopen the dialog with an error message; the mode is
                	// chosen again and is still RENEW.
                	openChangeKeyStorePassphraseActivity(getString(R.string.caching_password_provider_passphrase_incorrect));
                }
                catch(EncryptorException e)
                {
                    // A decryption failure only shows a toast and does not reopen the dialog.
                    Toast toast = Toast.makeText(this, getString(
                            R.string.settings_passphrase_error, e.getMessage()), Toast.LENGTH_LONG);
                    toast.show();
                }                    
            }
        }
    }    
    
    private void askForKeyStorePassphrase(String message)
    {
    	// The answer returns under ASK_PASSWORD_RESULT and is handled by askKeyStorePassword.
    	Intent intent = KeyStorePassphraseDialog.createKeyStorePassphraseIntent(this, 
                KeyStorePassphraseDialog.Mode.GET, message);    	

		startActivityForResult(intent, ASK_PASSWORD_RESULT);
    }
    
    private void askKeyStorePassword(Intent intent)
    {
        if (intent != null)
        {
            byte[] encryptedPassphrase = KeyStorePassphraseDialog.getCurrentEncryptedPassphrase(intent);

            if (encryptedPassphrase != null)
            {
                try {
                	/*
                	 * Decrypt the passphrase
                	 */
                	char[] enteredPassword = passphraseEncryptor.decrypt(encryptedPassphrase);
                	
                	/*
                	 * If the password is NOT correct an IncorrectPasswordException will be thrown.
                	 */
                	keyStorePasswordManager.getPassword(enteredPassword);

                	/*
                	 * Force a save because we know the password was correct
                	 */
                	// The activity closes only when save(true) succeeded. A failed save leaves it
                	// open with the error toast.
                	if (save(true)) {
                		finish();
                	}
                }
                catch(IncorrectPasswordException e)
                {
                	// Wrong passphrase: ask again with an error message; the new timeout stays
                	// unsaved until a correct passphrase is entered.
                	askForKeyStorePassphrase(getString(R.string.caching_password_provider_passphrase_incorrect));
                }
                catch(EncryptorException e)
                {
                    // A decryption failure leaves the timeout unsaved and does not ask again.
                    Toast toast = Toast.makeText(this, getString(
                            R.string.settings_passphrase_error, e.getMessage()), Toast.LENGTH_LONG);
                    toast.show();
                }                    
            }
        }
    }
    
    private void clearKeyStore()
    {
        // A new task object is created on each call; its lifecycle runs onPreExecute, call, then
        // onFinally.
        new ClearKeyStoreTask().execute();
    }
    
    /**
     * Runs the wipe: onPreExecute shows the spinner, call removes certificates and clears the
     * password, onFinally dismisses the spinner, and onException reports errors.
     */
    private class ClearKeyStoreTask extends SafeAsyncTask<Void>
    {
		@Override
		public Void call() throws Exception
		{
			// Errors while removing certificates are logged inside and rethrown.
			// callInTransaction therefore rolls back, and clearPassword does not run.
			transactionManager.callInTransaction(new Callable<Void>()
			{
				@Override
				public Void call() throws Exception
				{
					try {
						// Null filters and MissingKeyAlias.NOT_ALLOWED pick the entries to remove;
						// the inner finally closes the iterator even when a removal throws.
						CloseableIterator<? extends X509CertStoreEntry> iterator = keyAndCertStore.getCertStoreIterator(
								null, MissingKeyAlias.NOT_ALLOWED, null, null);

						try {
							while (iterator.hasNext())
							{
								X509CertStoreEntry certStoreEntry = iterator.next();

								X509Certificate cert = certStoreEntry.getCertificate();

								// Entries without a certificate are skipped instead of being
								// passed to removeCertificate.
								if (cert == null) {
									continue;
								}

								keyAndCertStore.removeCertificate(cert);
							}
						}
						finally {
							iterator.close();
						}
					}
					catch(Exception e) {
						logger.error("Error cleaning keystore", e);

						throw e;
					}

					return null;
				}
			});

			// This runs outside the transaction, so if clearPassword throws, the certificate
			// removals already committed stay removed.
			keyStorePasswordManager.clearPassword();

			return null;
		}

		@Override
		protected void onPreExecute()
		{
			// Showing the spinner first keeps it on screen during the whole removal.
			showDialog(PROGRESS_DIALOG);
		}

		@Override
		protected void onFinally()
		{
			try {
				// progressDialog is the instance that showDialog(PROGRESS_DIALOG) built in
				// onPreExecute.
				DialogUtils.dismiss(progressDialog);
			}
			catch(Exception e) {
				// A failed dismiss is reported to the user the same way as a failed wipe.
				onException(e);
			}
		}
		
		@Override
		protected void onException(Exception cause)
		{
			logger.error("Error", cause);
			
			// The exception message fills in the general_error text of the warning box.
			SimpleMessageBoxActivity.showWarnMessageBox(KeyStoreSettingsActivity.this, 
					R.string.general_error_title, getString(R.string.general_error, cause.getMessage()));
		}
    }
}
