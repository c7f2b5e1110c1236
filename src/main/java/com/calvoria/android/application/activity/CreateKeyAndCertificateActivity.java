/*
 * Collects a validity period in days and a signing choice for a new key and certificate, handing
 * them to its base class through overridden hook methods. The create button calls
 * createCertificate, which shows an alert instead of creating anything when the days field is
 * blank. On success, an info box is shown and RESULT_OK is set for the calling activity.
 */
package com.calvoria.android.application.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calvoria.android.application.R;

import dagger.hilt.android.AndroidEntryPoint;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

@AndroidEntryPoint
public class CreateKeyAndCertificateActivity extends Hilt_CreateKeyAndCertificateActivity 
{
    private final static int DAYS_NOT_SET_DIALOG = 0;
    
    protected Button createButton;
    protected EditText daysValidEdit;
    protected CheckBox setAsSigningCheckBox;
    
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        setContentView(R.layout.create_key_and_certificate);

        daysValidEdit = (EditText) findViewById(R.id.createKeyDaysValid);
        setAsSigningCheckBox = (CheckBox) findViewById(R.id.createKeySetAsSigning);
        createButton = (Button) findViewById(R.id.createKeyCreateButton);
        
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createCertificate();
            }
        });
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // The base class gets the first chance at each dialog id; only when it returns null is the
        // local alert built, and an unknown id still returns null.
        Dialog result = super.onCreateDialog(id);

        if (result != null) {
            return (result);
        }

        switch (id)
        {
            case DAYS_NOT_SET_DIALOG : {
                result = createAlert(R.string.create_key_and_certificate_days_not_set);
                break;
            }
        }

        return result;
    }    

    @Override
    protected void createCertificate()
    {
        String daysValidStr = daysValidEdit.getText().toString();
        
        // Blank includes whitespace-only text, so "  " also triggers the alert instead of
        // creation.
        if (StringUtils.isBlank(daysValidStr)) {
            showDialog(DAYS_NOT_SET_DIALOG);
        }
        else {
            super.createCertificate();
        }
    }
    
    @Override
    protected int getDaysValid() {
        // Text that is not a plain integer falls back to 1800. For example, "365" gives 365, but
        // "1 year" gives 1800.
        return(NumberUtils.toInt(daysValidEdit.getText().toString(), 1800));
    }

    @Override
    protected boolean isSetAsSigningCheckBox() {
        return(setAsSigningCheckBox.isChecked());
    }
    
    @Override
    protected void onCertificateCreated() 
    {
        // Tells the user the key and certificate were created; the result set below lets the
        // calling screen see the success.
        SimpleMessageBoxActivity.showInfoMessageBox(this, 
                R.string.create_key_and_certificate_final_title,
                R.string.create_key_and_certificate_final);
        
        /*
         * Indicate that the certificate was created
         */
        setResult(RESULT_OK);        
    }
}
