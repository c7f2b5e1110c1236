/*
 * Runs the wizard page for choosing how to set up an outgoing mail account. Gmail opens
 * GmailAccountWizardActivity, Skip goes straight to CertificateWizardActivity, and manual setup
 * opens SMTPAccountSettingsActivity and moves on to CertificateWizardActivity once that screen
 * returns. The Back panel button returns to AccountWizardActivity, while the device Back key asks
 * through a cancel dialog whether to leave the wizard. Apart from manual setup, each move starts
 * the next activity and finishes this one.
 */
package com.calvoria.android.application.wizard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import com.calvoria.android.application.R;
import com.calvoria.android.application.activity.SMTPAccountSettingsActivity;
import com.calvoria.android.common.view.WizardButtonPanel;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint
public class SMTPAccountWizardActivity extends Hilt_SMTPAccountWizardActivity 
{
    protected Button gmailButton;
    protected Button manualSetupButton;
    protected Button skipButton;
    protected WizardButtonPanel buttonPanel;
	
    /**
     * Request code for the settings screen; it shares the value 0 with CANCEL_WIZARD_DIALOG, but
     * request codes and dialog ids are looked up separately.
     */
    private static final int MANUAL_SETUP_RESULT_CODE = 0;

    private static final int CANCEL_WIZARD_DIALOG     = 0;	

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.smtp_account_wizard);
		
        manualSetupButton = findViewById(R.id.smtpAccountWizardManualButton);
        gmailButton = findViewById(R.id.smtpAccountWizardGmailButton);
        skipButton = findViewById(R.id.smtpAccountWizardSkipButton);
        buttonPanel = findViewById(R.id.wizardButtonPanel);
		
        gmailButton.setOnClickListener(view -> onClickGmail());
        manualSetupButton.setOnClickListener(view -> onClickManualSetup());
        skipButton.setOnClickListener(view -> onClickSkip());
        buttonPanel.setOnClickBackListener(view -> onClickBack());    
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only the request code is checked, so the page advances whatever result code or data the
		// settings screen returned, a cancelled result included.
		switch (requestCode) 
		{
		case MANUAL_SETUP_RESULT_CODE	: onFinishManualSetup();
						       		      break;		
		}		
	}	

	@Override
    protected Dialog onCreateDialog(int id) 
    {
        switch (id)
        {
        case CANCEL_WIZARD_DIALOG:
            return createCancelWizardDialog();
        default:
        	return null;
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Returning true consumes the Back key, so the default finish does not run and the cancel
		// dialog decides instead.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			showDialog(CANCEL_WIZARD_DIALOG);

			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

    private Dialog createCancelWizardDialog() 
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(SMTPAccountWizardActivity.this);
        
        builder.setTitle(R.string.wizard_cancel_title);
        builder.setMessage(R.string.wizard_cancel_message);
        builder.setIcon(R.drawable.alert_dialog_icon);
        // Confirming leaves the wizard by finishing this page with nothing started after it.
        builder.setPositiveButton(R.string.wizard_cancel_cancel, 
                (dialog, whichButton) -> finish());
        builder.setNegativeButton(R.string.wizard_cancel_continue, 
                (dialog, whichButton) -> {
                	/*
                	 * Do nothing
                	 */
                });

        return builder.create();
    }
	 
	private void onFinishManualSetup()
	{
		clickNext();
	}
	
	private void onClickManualSetup()
	{
        Intent intent = new Intent(SMTPAccountWizardActivity.this, SMTPAccountSettingsActivity.class);
        // This page is not finished here, because it must stay alive to receive the result in
        // onActivityResult.
        startActivityForResult(intent, MANUAL_SETUP_RESULT_CODE);
	}
	
	private void onClickSkip()
	{
		clickNext();
	}
	
	private void clickNext()
	{
        Intent intent = new Intent(SMTPAccountWizardActivity.this, CertificateWizardActivity.class);
        startActivity(intent);
        // finish keeps this page out of the back stack once the certificate page is shown.
        finish();		
	}
	
	private void onClickGmail()
	{
        /*
         * Show Gmail wizard
         */
        Intent intent = new Intent(SMTPAccountWizardActivity.this, GmailAccountWizardActivity.class);
        startActivity(intent);
        finish();
	}
	
    private void onClickBack()
    {
        Intent intent = new Intent(SMTPAccountWizardActivity.this, AccountWizardActivity.class);
        startActivity(intent);
        finish();
    }
}
