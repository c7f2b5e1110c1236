/*
 * Runs the certificate generation step on top of its superclass chain, which supplies
 * createCertificate and the hooks overridden here. Next only calls createCertificate. When
 * onCertificateCreated is called back, this step opens the system certificate import step and
 * finishes. Back reopens the certificate choice step. getDaysValid and isSetAsSigningCheckBox pass
 * fixed options to the superclass.
 */
package com.calvoria.android.application.wizard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.calvoria.android.application.R;
import com.calvoria.android.common.view.WizardButtonPanel;

public class GenerateCertificateWizardActivity extends Hilt_GenerateCertificateWizardActivity
{
    private static final int CANCEL_WIZARD_DIALOG = 0;

    protected WizardButtonPanel buttonPanel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.generate_certificate_wizard);

        buttonPanel = findViewById(R.id.wizardButtonPanel);

        buttonPanel.setOnClickNextListener(view -> onClickNext());
        buttonPanel.setOnClickBackListener(view -> onClickBack());
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Dialogs from the superclass take precedence, so the cancel dialog is built here only
        // when the superclass returns null for the id.
        Dialog dialog = super.onCreateDialog(id);

        if (dialog != null) {
            return dialog;
        }

        switch (id) {
        case CANCEL_WIZARD_DIALOG:
            dialog = createCancelWizardDialog();
            break;

        default:
            dialog = null;
        }

        return dialog;
    }

    private Dialog createCancelWizardDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.wizard_cancel_title);
        builder.setMessage(R.string.wizard_cancel_message);
        builder.setIcon(R.drawable.alert_dialog_icon);

        builder.setPositiveButton(R.string.wizard_cancel_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                GenerateCertificateWizardActivity.this.finish();
            }
        }).setNegativeButton(R.string.wizard_cancel_continue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                /* continue with the wizard */
            }
        });

        return builder.create();
    }

    /**
     * Only starts generation; moving on happens in onCertificateCreated, not here.
     */
    private void onClickNext()
    {
        createCertificate();
    }

    private void onClickBack()
    {
        startActivity(new Intent(this, CertificateWizardActivity.class));

        finish();
    }

    @Override
    protected void onCertificateCreated()
    {
        startActivity(new Intent(this, ImportSystemCertificatesWizardActivity.class));

        finish();
    }

    @Override
    protected int getDaysValid()
    {
        // Validity in days given to the superclass; 1800 days is about 4.9 years.
        return 1800;
    }

    @Override
    protected boolean isSetAsSigningCheckBox()
    {
        // Fixed to true for this step; the superclass decides what the flag controls.
        return true;
    }
}
