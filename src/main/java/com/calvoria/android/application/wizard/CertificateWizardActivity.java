/*
 * Shows the certificate step of the setup wizard, which has three ways out, each of which finishes
 * this activity. Next opens the certificate generation step, skip opens the system certificate
 * import step, and back reopens the SMTP account step. The hardware Back key is intercepted and
 * shows a confirmation dialog. Its positive button closes this step without starting another, and
 * its negative button only dismisses the dialog.
 */
package com.calvoria.android.application.wizard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.calvoria.android.application.R;
import com.calvoria.android.common.view.WizardButtonPanel;

public class CertificateWizardActivity extends Hilt_CertificateWizardActivity
{
    /**
     * Id for showDialog, matched in onCreateDialog.
     */
    private static final int CANCEL_WIZARD_DIALOG = 0;

    protected Button skipButton;
    protected WizardButtonPanel buttonPanel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.certificate_wizard);

        skipButton = findViewById(R.id.certificateWizardSkipButton);
        buttonPanel = findViewById(R.id.wizardButtonPanel);

        skipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                CertificateWizardActivity.this.onClickSkip();
            }
        });

        buttonPanel.setOnClickNextListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                CertificateWizardActivity.this.onClickNext();
            }
        });

        buttonPanel.setOnClickBackListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                CertificateWizardActivity.this.onClickBack();
            }
        });

    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id) {
        case CANCEL_WIZARD_DIALOG:
            dialog = createCancelWizardDialog();
            break;

        default:
            dialog = null;
        }

        return dialog;
    }

    /**
     * Returning true consumes the Back key, so the default finish does not run; other keys go to
     * the superclass.
     */
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            showDialog(CANCEL_WIZARD_DIALOG);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private Dialog createCancelWizardDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.wizard_cancel_title);
        builder.setMessage(R.string.wizard_cancel_message);
        builder.setIcon(R.drawable.alert_dialog_icon);

        // Abandons the wizard: the step finishes without starting a next one.
        builder.setPositiveButton(R.string.wizard_cancel_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                CertificateWizardActivity.this.finish();
            }
        }).setNegativeButton(R.string.wizard_cancel_continue, new DialogInterface.OnClickListener() {
            // Left empty on purpose: clicking a builder button already dismisses the dialog, so
            // the user stays on this step.
            public void onClick(DialogInterface dialog, int whichButton) {
                /* continue with the wizard */
            }
        });

        return builder.create();
    }

    private void onClickSkip()
    {
        // Skips certificate generation and goes straight to importing system certificates.
        startActivity(new Intent(this, ImportSystemCertificatesWizardActivity.class));

        finish();
    }

    private void onClickNext()
    {
        startActivity(new Intent(this, GenerateCertificateWizardActivity.class));

        finish();
    }

    private void onClickBack()
    {
        // Back always opens the SMTP step, even when the user reached this step from the Gmail
        // step.
        startActivity(new Intent(this, SMTPAccountWizardActivity.class));

        finish();
    }
}
