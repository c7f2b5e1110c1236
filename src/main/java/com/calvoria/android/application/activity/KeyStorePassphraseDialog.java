/*
 * Asks the user for a key store passphrase in one of three modes read from the starting intent:
 * enter the existing one, choose a new one, or change it. onCreate hides the fields a mode does
 * not use, onOKClicked checks the visible fields, and finishOK returns both passphrases, encrypted
 * by the injected encryptor, as intent extras. Back cancels instead. When the intent asks for it,
 * the result is also broadcast only to receivers holding the passphrase permission. Callers build
 * the starting intent with createKeyStorePassphraseIntent and read results with the two static
 * getters.
 */
package com.calvoria.android.application.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvoria.android.application.R;
import com.calvoria.android.application.other.PassphraseEncryptor;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;
import mitm.common.security.crypto.EncryptorException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog that asks for the key store passphrase and optionally a new passphrase.
 *
 */
@AndroidEntryPoint
public class KeyStorePassphraseDialog extends Hilt_KeyStorePassphraseDialog 
{
    private static final Logger logger = LoggerFactory.getLogger(KeyStorePassphraseDialog.class);

    /**
     * RESULT_PARAM carries RESULT_OK or RESULT_CANCELED in the result and broadcast intents. The
     * two passphrase keys carry encrypted bytes. The last three keys are read from the starting
     * intent.
     */
    public static final String RESULT_PARAM = "result";
    public static final String CURRENT_PASSPHRASE_RESULT_PARAM = "currentPassphrase";
    public static final String NEW_PASSPHRASE_RESULT_PARAM = "newPassphrase";
    public static final String MODE_EXTRA = "mode";
    public static final String ERROR_MESSAGE_EXTRA = "errorMessage";
    public static final String BROADCAST_RESULT_EXTRA = "broadcastResult";

    public static final String PASSPHRASE_BROADCAST_ACTION = "com.calvoria.android.passphrase";
    
    /**
     * Permission a receiver must hold to get the passphrase broadcast; it is passed to
     * sendBroadcast in broadcastResult.
     */
    public static final String PASSPHRASE_BROADCAST_PERMISSION_RECEIVE = "com.calvoria.android.passphrase.permission.RECEIVE";
    
    /**
     * Stored in the intent by name and parsed back with valueOf, so the constant names are what
     * travels in the intent.
     */
    public enum Mode {
    	/**
    	 * New KeyStore, passphrase missing
    	 */
    	NEW,
    	/**
    	 * Keystore exists. Ask for passphrase
    	 */
    	GET,
    	/**
    	 * Allows passphrase to be changed
    	 */
    	RENEW
    };
    	
    protected TextView descriptionTextView;
    protected TextView errorMessageTextView;
    
    protected View currentPassphraseEditTextLayout;
    protected EditText currentPassphraseEditText;
    
    protected View newPassphraseEditTextLayout;
    protected EditText newPassphraseEditText;
    
    protected View repeatPassphraseEditTextLayout;
    protected EditText repeatPassphraseEditText;
    
    protected Button okButton;

    @Inject
    PassphraseEncryptor passphraseEncryptor;
    
    /*
     *  Identifier for passphrase missing dialog
     */
    private static final int PASSPHRASE_MISSING_DIALOG = 0;
    
    /*
     * Identifier for pass phrase not the same dialog
     */
    private static final int PASSPHRASE_NOT_SAME_DIALOG = 1;
    
    /*
     * Identifier for new passphrase missing dialog
     */
    private static final int NEW_PASSPHRASE_MISSING_DIALOG = 2;
    
    /*
     * The current mode
     */
    private Mode mode;
    
    /*
     * An error message that will be shown
     */
    private String errorMessage;
    
    /*
     * Set to true if we should broadcast the result
     */
    private boolean broadcastResult;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is set, so this comes first in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.keystore_passphrase);
     
        descriptionTextView = findViewById(R.id.keystorePassphraseDescription);
        errorMessageTextView = findViewById(R.id.keystorePassphraseErrorMessage);

        currentPassphraseEditTextLayout = findViewById(R.id.keystorePassphraseCurrentLayout);
        currentPassphraseEditText = findViewById(R.id.keystorePassphraseCurrent);
        
        newPassphraseEditText = findViewById(R.id.keystorePassphraseNew);
        newPassphraseEditTextLayout = findViewById(R.id.keystorePassphraseNewLayout);

        repeatPassphraseEditTextLayout = findViewById(R.id.keystorePassphraseRepeatLayout);
        repeatPassphraseEditText = findViewById(R.id.keystorePassphraseRepeat);
        
        okButton = findViewById(R.id.keystorePassphraseOKButton);
        
        // A missing mode stays null and reaches the exception below. A string that is not a Mode
        // name makes valueOf throw IllegalArgumentException.
        String modeString = getIntent().getStringExtra(MODE_EXTRA);
        
        if (modeString != null) {
        	mode = Mode.valueOf(modeString);
        }

        broadcastResult = getIntent().getBooleanExtra(BROADCAST_RESULT_EXTRA, false);
        
        errorMessage = getIntent().getStringExtra(ERROR_MESSAGE_EXTRA);
        
        broadcastResult = getIntent().getBooleanExtra(BROADCAST_RESULT_EXTRA, false);

        errorMessage = getIntent().getStringExtra(ERROR_MESSAGE_EXTRA);
        
        // GET shows only the current field, NEW only the new and repeat fields, and RENEW all
        // three.
        if (mode == Mode.GET)
        {
        	descriptionTextView.setText(R.string.keystore_passphrase_enter_passphrase);
        	
        	newPassphraseEditTextLayout.setVisibility(View.GONE);
        	repeatPassphraseEditTextLayout.setVisibility(View.GONE);
        }
        else if (mode == Mode.NEW)
        {
        	descriptionTextView.setText(R.string.keystore_passphrase_new_passphrase);
        	
        	currentPassphraseEditTextLayout.setVisibility(View.GONE);
        }
        else if (mode == Mode.RENEW)
        {
        	descriptionTextView.setText(R.string.keystore_passphrase_renew_passphrase);

        }
        else {
        	throw new IllegalArgumentException("Unknown mode " + mode);
        }
        
        // isNotEmpty is false for both null and empty text, so the error line is only made visible
        // when a message was passed.
        if (StringUtils.isNotEmpty(errorMessage))
        {
        	errorMessageTextView.setText(errorMessage);
        	errorMessageTextView.setVisibility(View.VISIBLE);
        }
        
        okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOKClicked();
			}
		});
    }

    /**
     * Alert with the passphrase title and icon and no buttons, used for the three validation
     * messages.
     */
    private Dialog createAlert(int messageId)
    {
        Dialog dialog;
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.drawable.alert_dialog_icon);
        builder.setTitle(R.string.keystore_passphrase_alert_title);
        builder.setMessage(this.getString(messageId));
        
        dialog = builder.create();
        
        return dialog;
    }    
    
    /**
     * Maps managed dialog ids to the validation alerts; any other id yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id)
        {
        case PASSPHRASE_MISSING_DIALOG: {
            return createAlert(R.string.keystore_passphrase_missing);
        } 
        case PASSPHRASE_NOT_SAME_DIALOG: {
            return createAlert(R.string.keystore_passphrase_not_same);
        } 
        case NEW_PASSPHRASE_MISSING_DIALOG: {
            return createAlert(R.string.keystore_passphrase_new_missing);
        } 
        }

        return null;
    }

    /**
     * Checks run in a fixed order, and only the first failing rule shows its alert. GET and RENEW
     * require a current passphrase. NEW and RENEW then require a non-empty new passphrase equal to
     * the repeat. Example: RENEW with current filled, new "a" and repeat "b" shows the not-same
     * alert and stays open.
     */
    private void onOKClicked()
    {
        String currentPassphrase = currentPassphraseEditText.getText().toString();

        String newPassphrase = newPassphraseEditText.getText().toString();
        String repeatPassphrase = repeatPassphraseEditText.getText().toString();
        
        if ((mode == Mode.GET || mode== Mode.RENEW) && StringUtils.isEmpty(currentPassphrase))
        {
            showDialog(PASSPHRASE_MISSING_DIALOG);
            
            return;
        }
        
        if (mode == Mode.NEW || mode== Mode.RENEW)
        {
            if (StringUtils.isEmpty(newPassphrase))
            {
                showDialog(NEW_PASSPHRASE_MISSING_DIALOG);
                
                return;
            }

            if (!newPassphrase.equals(repeatPassphrase))
            {
                showDialog(PASSPHRASE_NOT_SAME_DIALOG);
                
                return;
            }
        }
        
        // In NEW mode the new passphrase is also sent as the current one, so both extras come from
        // the same text. In GET mode the new extra holds whatever the hidden new field contains.
        finishOK(mode == Mode.NEW ? newPassphrase : currentPassphrase, newPassphrase);
	}
	
	/**
	 * Broadcasts a copy, so the action is never set on the intent later passed to setResult.
	 */
	private void broadcastResult(Intent intent)
	{
		Intent broadcastIntent = (Intent) intent.clone();
		
		broadcastIntent.setAction(PASSPHRASE_BROADCAST_ACTION);
		
		sendBroadcast(broadcastIntent, PASSPHRASE_BROADCAST_PERMISSION_RECEIVE);		
	}

    /**
     * Returns null for null input, and also when encryption fails after logging the error, so a
     * result extra can be null even with RESULT_OK.
     */
    private byte[] encrypt(String passphrase)
    {
        byte[] result = null;

        if (passphrase == null) {
            return null;
        }

        try {
            result = passphraseEncryptor.encrypt(passphrase.toCharArray());
        } catch (EncryptorException e) {
            logger.error("Error encryping passphrase", e);
        }

        return result;
    }

	private void finishOK(String currentPassphrase, String newPassphrase)
	{
	    Intent resultIntent = new Intent();
	    
	    resultIntent.putExtra(CURRENT_PASSPHRASE_RESULT_PARAM, encrypt(currentPassphrase));
		resultIntent.putExtra(NEW_PASSPHRASE_RESULT_PARAM, encrypt(newPassphrase));
		// The result code is also stored as an extra because a broadcast receiver gets only the
		// intent, not the activity result.
		resultIntent.putExtra(RESULT_PARAM, Activity.RESULT_OK);
		
		if (broadcastResult) {
			broadcastResult(resultIntent);
		}

	    setResult(RESULT_OK, resultIntent);
	    
	    finish();		
	}
	
	/**
	 * The caller gets RESULT_CANCELED without data; only the broadcast copy carries RESULT_PARAM
	 * with RESULT_CANCELED.
	 */
	private void cancel()
	{
		Intent resultIntent = new Intent();
		
		resultIntent.putExtra(RESULT_PARAM, Activity.RESULT_CANCELED);
		
		if (broadcastResult) {
			broadcastResult(resultIntent);
		}

	    setResult(RESULT_CANCELED);
	    
	    finish();
	}
	
    /**
     * Builds the starting intent with broadcasting off and the mode stored by name. An error
     * message is added only when non-null, and onCreate then shows it above the fields.
     */
    public static Intent createKeyStorePassphraseIntent(Context context, Mode mode, String errorMessage)
    {
    	Intent intent = new Intent(context, KeyStorePassphraseDialog.class);
    	
    	intent.putExtra(KeyStorePassphraseDialog.MODE_EXTRA, mode.name());
    	
    	intent.putExtra(BROADCAST_RESULT_EXTRA, false);
    	
    	if (errorMessage != null) {
    		intent.putExtra(ERROR_MESSAGE_EXTRA, errorMessage);
    	}
    	
    	return intent;
    }

    /**
     * Reads the encrypted current passphrase from a result intent; returns null when the extra is
     * absent or was stored as null.
     */
    public static byte[] getCurrentEncryptedPassphrase(Intent intent) {
        return (byte[]) intent.getSerializableExtra(CURRENT_PASSPHRASE_RESULT_PARAM);
    }

    /**
     * Same for the new passphrase; in NEW mode both getters read values encrypted from the same
     * text.
     */
    public static byte[] getNewEncryptedPassphrase(Intent intent) {
        return (byte[]) intent.getSerializableExtra(NEW_PASSPHRASE_RESULT_PARAM);
    }

    /**
     * Back goes through cancel(), and returning true consumes the key so the default back handling
     * does not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
        	cancel();
        	
        	return true;
        }

        return super.onKeyDown(keyCode, event);
    }    
}
