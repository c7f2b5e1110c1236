/*
 * Edits the SMTP account settings: host, port, authentication and credentials, STARTTLS/SSL
 * options, NTLM domain, timeouts, which auth mechanisms to disable, and debug. onCreate looks up
 * every control and fills it from the injected settings, except the password field, which starts
 * empty. The save button runs save(), which reads all controls, writes them into the settings,
 * marks the account as 'other' and persists it. The screen closes only when that succeeds.
 */
package com.calvoria.android.application.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.calvoria.android.application.R;
import com.calvoria.android.application.settings.SMTPAccountSettings;
import com.calvoria.android.common.view.ViewUtils;
import com.google.android.material.textfield.TextInputEditText;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AndroidEntryPoint
public class SMTPAccountSettingsActivity extends Hilt_SMTPAccountSettingsActivity
{
    private static final Logger logger = LoggerFactory.getLogger(SMTPAccountSettingsActivity.class);

    protected EditText hostEdit;

    protected EditText portEdit;

    protected CheckBox authenticateCheckbox;

    protected EditText usernameEdit;

    protected TextInputEditText passwordEdit;
    
    protected CheckBox enableStartTLSCheckbox;

    protected CheckBox startTLSRequiredCheckbox;
    
    protected CheckBox skipSSLTrustCheckCheckbox;
    
    protected CheckBox enableSSLCheckbox;

    protected EditText ntlmDomainEdit;
    
    protected EditText connectionTimeoutEdit;
    
    protected EditText timeoutEdit;
    
    protected CheckBox disableAuthLoginCheckbox;

    protected CheckBox disableAuthPlainCheckbox;

    protected CheckBox disableAuthDigestCheckbox;

    protected CheckBox disableAuthNTLMCheckbox;

    protected CheckBox debugCheckbox;
    
    protected Button saveButton;

    /**
     * Injected by Hilt before onCreate runs; both onCreate and save() read and write this one
     * instance.
     */
    @Inject
    SMTPAccountSettings settings;
    
    //implicit constructor needed for Hilt

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.smtp_account_settings);
        
        hostEdit = findViewById(R.id.smtpAccountSettingsHost);
        portEdit = findViewById(R.id.smtpAccountSettingsPort);
        authenticateCheckbox = findViewById(R.id.smtpAccountSettingsAuthenticate);
        usernameEdit = findViewById(R.id.smtpAccountSettingsUsername);
        passwordEdit = findViewById(R.id.smtpAccountSettingsPassword);
        enableStartTLSCheckbox = findViewById(R.id.smtpAccountSettingsEnableStartTLS);
        startTLSRequiredCheckbox = findViewById(R.id.smtpAccountSettingsStartTLSRequired);
        skipSSLTrustCheckCheckbox = findViewById(R.id.smtpAccountSettingsSkipSSLTrustCheck);
        enableSSLCheckbox = findViewById(R.id.smtpAccountSettingsEnableSSL);
        ntlmDomainEdit = findViewById(R.id.smtpAccountSettingsNTLMDomain);
        connectionTimeoutEdit = findViewById(R.id.smtpAccountSettingsConnectionTimeout);
        timeoutEdit = findViewById(R.id.smtpAccountSettingsTimeout);
        disableAuthLoginCheckbox = findViewById(R.id.smtpAccountSettingsDisableAuthLogin);
        disableAuthPlainCheckbox = findViewById(R.id.smtpAccountSettingsDisableAuthPlain);
        disableAuthDigestCheckbox = findViewById(R.id.smtpAccountSettingsDisableAuthDigest);
        disableAuthNTLMCheckbox = findViewById(R.id.smtpAccountSettingsDisableAuthNTLM);
        debugCheckbox = findViewById(R.id.smtpAccountSettingsDebug);
        saveButton = findViewById(R.id.save_button);
        
        /*
         * Set up  all controls from the settings
         */
        hostEdit.setText(settings.getHost());
        // Numeric settings are shown as decimal strings, for example port 587 becomes "587".
        portEdit.setText(Integer.toString(settings.getPort()));
        authenticateCheckbox.setChecked(settings.isAuthenticate());
        // The password field is not filled from the settings, so it stays blank unless the user
        // types a new one; save() relies on this.
        usernameEdit.setText(settings.getUsername());
        enableStartTLSCheckbox.setChecked(settings.isEnableStartTLS());
        startTLSRequiredCheckbox.setChecked(settings.isStartTLSRequired());
        enableSSLCheckbox.setChecked(settings.isEnableSSL());
        skipSSLTrustCheckCheckbox.setChecked(settings.isSkipSSLTrustCheck());
        ntlmDomainEdit.setText(settings.getNTLMDomain());
        connectionTimeoutEdit.setText(Integer.toString(settings.getConnectionTimeout()));
        timeoutEdit.setText(Integer.toString(settings.getTimeout()));
        disableAuthLoginCheckbox.setChecked(settings.isDisableAuthLogin());
        disableAuthPlainCheckbox.setChecked(settings.isDisableAuthPlain());
        disableAuthDigestCheckbox.setChecked(settings.isDisableAuthDigest());
        disableAuthNTLMCheckbox.setChecked(settings.isDisableAuthNTLM());
        debugCheckbox.setChecked(settings.isDebug());

        // finish() runs only when save() succeeded; on failure the form stays open and the toast shows the error.
        saveButton.setOnClickListener(view -> {
            if (!save()) {
                return;
            }
            
            finish();
        });
    }
    
    /**
     * Gathers every control value first and only then applies all setters and settings.save(). Any
     * exception is logged and shown as a long toast, and the method returns false so the click
     * handler keeps the form open.
     */
    private boolean save()
    {
    	boolean result = true;
    	
    	try {
            // trimToNull turns blank or whitespace-only input into null, so "  " is stored as null
            // and " smtp.example " as "smtp.example".
            String host = StringUtils.trimToNull(hostEdit.getText().toString());
            // The stored port is passed as the fallback, so the value used for unreadable or empty
            // input depends on ViewUtils.getInt.
            int port = ViewUtils.getInt(portEdit, settings.getPort());

            boolean authenticate = authenticateCheckbox.isChecked();
            String username = StringUtils.trimToNull(usernameEdit.getText().toString());
            // A blank password becomes null here.
            String password = StringUtils.trimToNull(passwordEdit.getText().toString());

            boolean enableStartTLS = enableStartTLSCheckbox.isChecked();
            boolean startTLSRequired = startTLSRequiredCheckbox.isChecked();
            boolean enableSSL = enableSSLCheckbox.isChecked();
            boolean skipSSLTrustCheck = skipSSLTrustCheckCheckbox.isChecked();

            String ntlmDomain = StringUtils.trimToNull(ntlmDomainEdit.getText().toString());

            // Both timeouts also take their currently stored value as the fallback.
            int connectionTimeout = ViewUtils.getInt(connectionTimeoutEdit, settings.getConnectionTimeout());
            int timeout = ViewUtils.getInt(timeoutEdit, settings.getTimeout());

            boolean disableAuthLogin = disableAuthLoginCheckbox.isChecked();
            boolean disableAuthPlain = disableAuthPlainCheckbox.isChecked();
            boolean disableAuthDigest = disableAuthDigestCheckbox.isChecked();
            boolean disableAuthNTLM = disableAuthNTLMCheckbox.isChecked();

            boolean debug = debugCheckbox.isChecked();

            // Switches the account type to 'other' before the individual fields are written, so a
            // save from this screen always ends in that mode.
            settings.setMailAccountOther();
            
            settings.setHost(host);
            settings.setPort(port);
            settings.setAuthenticate(authenticate);
            settings.setUsername(username);

            // The password is changed only when something was typed. A blank field keeps the
            // stored password, which is needed because the field is never pre-filled.
            if (StringUtils.isNotEmpty(password)) {
                settings.setPassword(password);
            }

            settings.setEnableStartTLS(enableStartTLS);
            settings.setStartTLSRequired(startTLSRequired);
            settings.setEnableSSL(enableSSL);
            settings.setSkipSSLTrustCheck(skipSSLTrustCheck);
            settings.setNTLMDomain(ntlmDomain);
            settings.setConnectionTimeout(connectionTimeout);
            settings.setTimeout(timeout);
            settings.setDisableAuthLogin(disableAuthLogin);
            settings.setDisableAuthPlain(disableAuthPlain);
            settings.setDisableAuthDigest(disableAuthDigest);
            settings.setDisableAuthNTLM(disableAuthNTLM);
            settings.setDebug(debug);

            // Persist only after every setter has run, so the save writes one complete form.
            settings.save();
    	}
    	catch(Exception e) {
    		logger.error("Error saving settings", e);
    		Toast.makeText(this, getString (R.string.settings_save_error, e.getMessage()), Toast.LENGTH_LONG).show();
            result = false;
    	}
    	
    	return result;
    }
}
