/*
 * Collects the sender address as the first setup step and picks the next step from it. onCreate
 * fills the field from the injected AccountSettings and wires the panel's next and back buttons.
 * On next, a blank address shows a note. Otherwise the address is stored and saved, and the Gmail
 * step opens when the saved sender contains gmail.com in any letter case; any other address opens
 * the SMTP step. If storing or saving throws, the error is logged and shown in a warning box, and
 * this step stays open.
 */
package com.calvoria.android.application.wizard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.calvoria.android.application.R;
import com.calvoria.android.application.activity.SimpleMessageBoxActivity;
import com.calvoria.android.application.settings.AccountSettings;
import com.calvoria.android.common.view.WizardButtonPanel;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountWizardActivity extends Hilt_AccountWizardActivity
{
    private static final Logger logger = LoggerFactory.getLogger(AccountWizardActivity.class);

    private static final String GMAIL = "gmail.com";
    /**
     * Id passed to showDialog and matched in onCreateDialog; it is the only dialog this step
     * defines.
     */
    private static final int SENDER_MISSING_DIALOG = 0;

    @Inject
    AccountSettings accountSettings;

    protected EditText senderEdit;

    protected WizardButtonPanel buttonPanel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_wizard);

        senderEdit = findViewById(R.id.accountWizardSender);
        buttonPanel = findViewById(R.id.wizardButtonPanel);

        // Prefills the stored sender, so coming back to this step from the Gmail step shows the
        // earlier entry.
        senderEdit.setText(accountSettings.getSender());

        buttonPanel.setOnClickNextListener(view -> onClickNext());
        buttonPanel.setOnClickBackListener(view -> onClickBack());
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id) {
        case SENDER_MISSING_DIALOG:
            dialog = createAlert(R.string.account_wizard_sender_missing);
            break;

        // Unknown ids give no dialog.
        default:
            dialog = null;
        }

        return dialog;
    }

    private Dialog createAlert(int message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.drawable.alert_dialog_icon);
        builder.setTitle(R.string.general_note_title);
        builder.setMessage(getString(message));

        return builder.create();
    }

    private void onClickNext()
    {
        // Whitespace-only input counts as blank under StringUtils.isBlank, so "   " shows the
        // missing-sender note and nothing is stored.
        if (StringUtils.isBlank(senderEdit.getText().toString())) {
            showDialog(SENDER_MISSING_DIALOG);
        }
        else {
            try {

                accountSettings.setSender(senderEdit.getText().toString());

                // Saved before the next step starts; the Gmail step falls back to the sender from
                // AccountSettings for its username.
                accountSettings.save();

                Intent activityIntent;

                // Decides on the value read back from the settings, not on the raw field text.
                if (accountSettings.getSender().toLowerCase().contains(GMAIL)) {
                    activityIntent = new Intent(this, GmailAccountWizardActivity.class);
                }
                else {
                    activityIntent = new Intent(this, SMTPAccountWizardActivity.class);
                }

                startActivity(activityIntent);

                // Finishing leaves one wizard step open at a time, because every step moves on by
                // explicitly starting another one.
                finish();
            }
            catch (Exception e)
            {
                // Catches any exception from setSender or save; the user sees its message and can
                // press next again.
                logger.error("Error", e);

                SimpleMessageBoxActivity.showWarnMessageBox(this, R.string.general_error_title,
                        getString(R.string.general_error, e.getMessage()));
            }
        }
    }

    private void onClickBack()
    {
        finish();
    }

    /**
     * Only delegates, so the Back key closes this step the same way the panel's back button does.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
}
