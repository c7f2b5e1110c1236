/*
 * Lets the user pick S/MIME signing algorithm, encryption algorithm, sign mode and recipient mode,
 * and stores the picks when the user backs out. Hilt injects both settings objects before onCreate
 * runs. onCreate fills four enum spinners from the S/MIME settings and shows a warning text only
 * when the SMTP account reports GMail. On back, save() reads each spinner back and calls
 * settings.save().
 */
package com.calvoria.android.application.activity;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.calvoria.android.application.R;
import com.calvoria.android.application.settings.SMIMESettings;
import com.calvoria.android.application.settings.SMTPAccountSettings;
import com.calvoria.android.common.view.EnumSpinner;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

import mitm.common.security.smime.SMIMEEncryptionAlgorithm;
import mitm.common.security.smime.SMIMERecipientMode;
import mitm.common.security.smime.SMIMESignMode;
import mitm.common.security.smime.SMIMESigningAlgorithm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AndroidEntryPoint
public class SMIMESettingsActivity extends Hilt_SMIMESettingsActivity
{
    private static final Logger logger = LoggerFactory.getLogger(SMIMESettingsActivity.class);

    /**
     * Each spinner holds values of the one enum class it was initialised with in onCreate; save()
     * casts its selection back to that class.
     */
    protected EnumSpinner digestSpinner;
    
    protected EnumSpinner encryptionAlgorithmSpinner;

    protected EnumSpinner signModeSpinner;
    
    protected EnumSpinner recipientModeSpinner;
    
    private TextView smimeText;

    @Inject
    SMIMESettings settings;
    
    @Inject
    SMTPAccountSettings smtpAccountSettings;
    
    // implicit constructor needed for Hilt
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.smime_settings);
        
        digestSpinner = findViewById(R.id.smimeSettingsDigest);
        encryptionAlgorithmSpinner = findViewById(R.id.smimeSettingsEncryptionAlgorithm);
        signModeSpinner = findViewById(R.id.smimeSettingsSignMode);
        recipientModeSpinner = findViewById(R.id.smimeSettingsRecipientMode);

        // Each spinner gets its enum class and the stored value as the initial selection, which
        // lets save() cast getSelectedItem() safely.
        digestSpinner.init(SMIMESigningAlgorithm.class, settings.getSigningAlgorithm());
        encryptionAlgorithmSpinner.init(SMIMEEncryptionAlgorithm.class, settings.getEncryptionAlgorithm());
        signModeSpinner.init(SMIMESignMode.class, settings.getSignMode());
        recipientModeSpinner.init(SMIMERecipientMode.class, settings.getRecipientMode());
        
        smimeText = findViewById(R.id.smime_mode_warning);
        
        // The warning is shown only when the injected SMTP account settings report GMail;
        // otherwise it is removed from layout with GONE.
        if (smtpAccountSettings.isGMail()) { 
        	smimeText.setVisibility(TextView.VISIBLE);
        }
        else {
        	smimeText.setVisibility(TextView.GONE);
        }
    }
    
    /**
     * Copies the four spinner selections into the settings and persists them. Returns true on
     * success. Any exception, including a failed cast or a failure in settings.save(), is logged
     * and shown in a long toast, and the method returns false.
     */
    private boolean save()
    {
    	boolean result = true;
    	
    	try {
            SMIMESigningAlgorithm signingAlgorithm = (SMIMESigningAlgorithm) digestSpinner.getSelectedItem();

            settings.setSigningAlgorithm(signingAlgorithm);

            SMIMEEncryptionAlgorithm encryptionAlgorithm = (SMIMEEncryptionAlgorithm) encryptionAlgorithmSpinner.getSelectedItem();
            
            settings.setEncryptionAlgorithm(encryptionAlgorithm);

            SMIMESignMode signMode = (SMIMESignMode) signModeSpinner.getSelectedItem();

            settings.setSignMode(signMode);

            SMIMERecipientMode recipientMode = (SMIMERecipientMode) recipientModeSpinner.getSelectedItem();

            settings.setRecipientMode(recipientMode);
            
            // Persist only after all four setters have run.
            settings.save();
    	}
    	catch(Exception e) {
    		logger.error("Error saving settings", e);
    		Toast.makeText(this, getString (R.string.settings_save_error, e.getMessage()), Toast.LENGTH_LONG).show();
            result = false;
    	}

    	return result;
    }
    
    @Override
    public void onBackPressed() 
    {
        // The return value of save() is not checked, so the screen closes after any error toast as
        // well as after a successful save.
        save();
        
        finish();
    }
    
}
