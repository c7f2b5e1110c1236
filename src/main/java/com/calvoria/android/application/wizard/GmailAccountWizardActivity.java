/*
 * Sets up sending through Gmail's SMTP server in the setup wizard. On create it marks the SMTP
 * settings as Gmail, sets the host and switches S/MIME signing to opaque. It prefills the username
 * with the stored SMTP username, or with the sender from AccountSettings when that is blank. Next
 * writes a fixed SSL, STARTTLS and authentication profile for port 465, saves both settings
 * objects and opens the certificate step. Back clears the host, restores the default port, saves
 * both objects and returns to the sender step. The Back key asks before abandoning the wizard.
 */
package com.calvoria.android.application.wizard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvoria.android.application.R;
import com.calvoria.android.application.activity.SimpleMessageBoxActivity;
import com.calvoria.android.application.settings.AccountSettings;
import com.calvoria.android.application.settings.SMIMESettings;
import com.calvoria.android.application.settings.SMTPAccountSettings;
import com.calvoria.android.common.view.WizardButtonPanel;

import javax.inject.Inject;

import mitm.common.properties.HierarchicalPropertiesException;
import mitm.common.security.smime.SMIMESignMode;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GmailAccountWizardActivity extends Hilt_GmailAccountWizardActivity
{
    private static final Logger logger = LoggerFactory.getLogger(GmailAccountWizardActivity.class);

    /**
     * Dialog ids for showDialog, matched in onCreateDialog.
     */
    private static final int USERNAME_MISSING_DIALOG = 0;
    private static final int PASSWORD_MISSING_DIALOG = 1;
    private static final int CANCEL_WIZARD_DIALOG = 2;
    /**
     * Written on create and again in onClickNext; onClickBack clears it.
     */
    private static final String HOST = "smtp.gmail.com";
    /**
     * The standard SMTP-over-SSL port, which matches setEnableSSL(true) in onClickNext.
     */
    private static final int PORT = 465;

    protected TextView usernameView;
    protected TextView dataPolicy;
    private Button moreButton;
    protected LinearLayout moreIntroView;

    protected WizardButtonPanel buttonPanel;

    @Inject
    SMTPAccountSettings smtpSettings;

    @Inject
    SMIMESettings smimeSettings;

    @Inject
    AccountSettings accountSettings;

    /**
     * Used as the log message when a save fails during back navigation.
     */
    private static final String TAG = GmailAccountWizardActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gmail_account_wizard);

        moreIntroView = findViewById(R.id.accountWizardIntroExtra);
        moreButton = findViewById(R.id.button_more_details);
        usernameView = findViewById(R.id.gmailAccountWizardUsername);
        buttonPanel = findViewById(R.id.wizardButtonPanel);
        dataPolicy = findViewById(R.id.accountWizardIntro2);

        // Makes links in the data policy text clickable.
        dataPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        // onClickBack saves smimeSettings as changed here, so the opaque sign mode is stored even
        // when the user backs out.
        smtpSettings.setgMail();
        smtpSettings.setHost(HOST);
        smimeSettings.setSignMode(SMIMESignMode.OPAQUE);

        String username = smtpSettings.getUsername();

        String usernameValue = StringUtils.isBlank(username) ?
                accountSettings.getSender() : username;

        usernameView.setText(usernameValue);

        // The extra intro opens from the button and closes when it is tapped itself.
        moreButton.setOnClickListener(view -> moreIntroView.setVisibility(View.VISIBLE));
        moreIntroView.setOnClickListener(view -> moreIntroView.setVisibility(View.GONE));
        buttonPanel.setOnClickNextListener(view -> onClickNext());
        buttonPanel.setOnClickBackListener(view -> onClickBack());
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id) {
        case USERNAME_MISSING_DIALOG:
            dialog = createAlert(R.string.gmail_account_wizard_username_missing);
            break;

        case PASSWORD_MISSING_DIALOG:
            dialog = createAlert(R.string.gmail_account_wizard_password_missing);
            break;

        case CANCEL_WIZARD_DIALOG:
            dialog = createCancelWizardDialog();
            break;

        default:
            dialog = null;
        }

        return dialog;
    }

    /**
     * Consumes the Back key to show the cancel dialog instead of finishing; other keys go to the
     * superclass.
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

        // The positive button finishes without starting another step; the negative one only
        // dismisses the dialog.
        builder.setPositiveButton(R.string.wizard_cancel_cancel, (dialog, whichButton) ->
                GmailAccountWizardActivity.this.finish()).setNegativeButton(R.string.wizard_cancel_continue,
                (dialog, whichButton) -> {
            /* continue with the wizard */
        });

        return builder.create();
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
        try {
            // Only the username is checked, and whitespace-only input counts as missing.
            if (StringUtils.isBlank(usernameView.getText().toString()))
            {
                showDialog(USERNAME_MISSING_DIALOG);
            }
            else
            {
                // Every SMTP option is written explicitly, so whatever was stored before is
                // replaced by this one profile.
                smtpSettings.setHost(HOST);
                smtpSettings.setPort(PORT);
                smtpSettings.setAuthenticate(true);
                smtpSettings.setUsername(usernameView.getText().toString());
                smtpSettings.setEnableStartTLS(true);
                smtpSettings.setStartTLSRequired(true);
                smtpSettings.setEnableSSL(true);
                smtpSettings.setSkipSSLTrustCheck(false);
                smtpSettings.setNTLMDomain(null);
                smtpSettings.setDisableAuthDigest(false);
                smtpSettings.setDisableAuthLogin(false);
                smtpSettings.setDisableAuthNTLM(false);
                smtpSettings.setDisableAuthPlain(false);
                smtpSettings.setDebug(false);
                smtpSettings.setConnectionTimeout(30);
                smtpSettings.setTimeout(30);

                // Both saves run before the next step starts. If either throws, the catch shows
                // the error and the user stays here. If the SMTP save succeeded and the S/MIME
                // save failed, the SMTP part is already stored.
                smtpSettings.save();
                smimeSettings.save();

                startActivity(new Intent(this, CertificateWizardActivity.class));

                finish();
            }
        }
        catch (Exception e)
        {
            logger.error("Error", e);

            SimpleMessageBoxActivity.showWarnMessageBox(this, R.string.general_error_title,
                    getString(R.string.general_error, e.getMessage()));
        }
    }

    private void onClickBack()
    {
        // reset the host and port so the account wizard does not keep the Gmail settings
        try
        {
            // Each save has its own try block, so a failed SMTP save still lets the S/MIME save
            // and the navigation run.
            smtpSettings.setHost(null);
            smtpSettings.setPort(SMTPAccountSettings.DEFAULT_PORT);
            smtpSettings.save();
        }
        catch (HierarchicalPropertiesException e)
        {
            e.printStackTrace();
            logger.error(TAG, e);
        }

        try
        {
            smimeSettings.save();
        }
        catch (HierarchicalPropertiesException e)
        {
            e.printStackTrace();
            logger.error(TAG, e);

        }

        // Reached even when a save failed, since the errors above are only logged.
        startActivity(new Intent(this, AccountWizardActivity.class));

        finish();
    }
}
