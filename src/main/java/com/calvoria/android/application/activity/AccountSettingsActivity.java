/*
 * Edits the account's mail settings: sender, signing, encryption, BCC address, BCC-to-self, an
 * added signature line and the signing certificate. onCreate copies the injected settings into the
 * views. save copies every view back, plus the selected signer thumbprint, and persists them in
 * one settings.save call. Choosing a signer opens the certificate view in single-select
 * signing-key mode and saves as soon as a result arrives. The save button closes the screen only
 * when saving succeeds.
 */
package com.calvoria.android.application.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvoria.android.application.R;
import com.calvoria.android.application.settings.AccountSettings;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountSettingsActivity extends Hilt_AccountSettingsActivity 
{
    private final static Logger logger = LoggerFactory.getLogger(AccountSettingsActivity.class);
    
    @Inject
    AccountSettings settings;
    
    protected EditText senderEdit;
    protected EditText bccAddressEdit;
    protected CheckBox signCheckBox;
    protected CheckBox encryptCheckBox;
    protected CheckBox bccToSelfCheckbox;
    protected Button selectSignerButton;
    protected TextView signer;
    protected CheckBox addSigLineCheckbox;
    protected EditText sigLineEdit;
    protected Button saveButton;
    
    /**
     * Request code matched in onActivityResult to recognise the signer picker's result.
     */
    private final static int SELECT_SIGNER_REQUEST_CODE = 0;
    
    /**
     * Current signer choice, kept apart from the views because only a shortened form is displayed.
     * save writes this full value back.
     */
    private String signerThumbprint;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_settings);

        senderEdit = (EditText) findViewById(R.id.accountSettingsSender);
        bccAddressEdit = (EditText) findViewById(R.id.accountSettingsBccAddress);
        signCheckBox = (CheckBox) findViewById(R.id.accountSettingsSign);
        encryptCheckBox = (CheckBox) findViewById(R.id.accountSettingsEncrypt);
        bccToSelfCheckbox = (CheckBox) findViewById(R.id.accountSettingsBccToSelf);
        selectSignerButton = (Button) findViewById(R.id.accountSettingsSelectSigner);
        addSigLineCheckbox = (CheckBox) findViewById(R.id.accountSettingsAddSignatureLine);
        sigLineEdit = (EditText) findViewById(R.id.accountSettingsSigLine);
        signer = (TextView) findViewById(R.id.signer);
        saveButton = (Button) findViewById(R.id.save_button);
        
        senderEdit.setText(settings.getSender());
        signCheckBox.setChecked(settings.isSign());
        encryptCheckBox.setChecked(settings.isEncrypt());
        bccAddressEdit.setText(settings.getBccAddress());
        bccToSelfCheckbox.setChecked(settings.isBccToSelf());
        addSigLineCheckbox.setChecked(settings.isAddSigLine());
        sigLineEdit.setText(settings.getSigLine());
        
        signerThumbprint = settings.getSignerThumbprint();
        
        // Only the first 12 characters are shown. A null or shorter thumbprint leaves the label as
        // the layout set it.
        if (signerThumbprint != null && signerThumbprint.length() >= 12) {
            signer.setText(signerThumbprint.substring(0, 12));
        }        
        
        selectSignerButton.setOnClickListener(view -> onClickSelectSigner());
        
        // Closes the screen only when saving succeeded; a failure shows as a toast.
        saveButton.setOnClickListener(v -> {
            if (save()) {
                finish();
            }
        });        
    }
    
    private void onClickSelectSigner()
    {
        Intent intent = new Intent(this, CertificateViewActivity.class);
                
        // The mode travels as the enum constant's name string, here SINGLE_SELECT_SIGNING_KEY.
        intent.putExtra("mode", 
                CertificateViewActivity.Mode.SINGLE_SELECT_SIGNING_KEY.name());
        
        // Passed only when a signer is already set, so the certificate view receives the current
        // choice.
        if (StringUtils.isNotEmpty(signerThumbprint)) {
            intent.putExtra("selectedThumbprint", signerThumbprint);
        }
        
        startActivityForResult(intent, SELECT_SIGNER_REQUEST_CODE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        
        switch (requestCode) {
        // Only the signer picker's result is handled; other request codes have no effect.
        case(SELECT_SIGNER_REQUEST_CODE): {
            onSelectSignerResult(intent);
        }
        }    
    }    
    
    private void onSelectSignerResult(Intent intent)
    {
        // Without result data there is no thumbprint to read, so the current signer stays.
        if (intent == null) {
            return;
        }
        
        // Replaces the signer with the thumbprint extra returned by the certificate view.
        signerThumbprint = intent.getStringExtra("thumbprint");
        
        signer.setText(signerThumbprint.substring(0, 12));
        
        // Saves every field, not only the signer, so other edits on screen are persisted too. A
        // failure shows only the toast, and the screen stays open.
        save();
    }    
    
    private boolean save() 
    {
        // Any exception from a setter or from settings.save becomes a long toast with its message
        // and a false result.
        boolean success = true;
        
        try {
            settings.setSender(senderEdit.getText().toString());
            settings.setSign(signCheckBox.isChecked());
            settings.setEncrypt(encryptCheckBox.isChecked());
            settings.setBccAddress(bccAddressEdit.getText().toString());
            settings.setBccToSelf(bccToSelfCheckbox.isChecked());
            settings.setSignerThumbprint(signerThumbprint);
            settings.setAddSigLine(addSigLineCheckbox.isChecked());
            settings.setSigLine(sigLineEdit.getText().toString());

            settings.save();
        }
        catch (Exception e) {
            logger.error("Error saving settings", e);
            
            Toast.makeText(this, getString(R.string.settings_save_error, e.getMessage()), 
                    Toast.LENGTH_LONG).show();
            
            success = false;
        }
        
        return success;
    }    
}
