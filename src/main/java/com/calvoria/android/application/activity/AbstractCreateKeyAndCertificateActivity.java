/*
 * Base screen for creating a self-signed key and certificate from an email address and a name.
 * Subclasses call setContentView with a layout holding the createKeyEmail and createKeyName
 * fields, then call createCertificate. They supply the validity in days, whether the result
 * becomes the signer, and what happens afterwards. BuildCertificateTask shows a progress dialog,
 * then generates, stores and whitelists the key. It records the signer when asked and finally
 * dismisses the dialog.
 */
package com.calvoria.android.application.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.EditText;

import com.calvoria.android.application.R;
import com.calvoria.android.application.other.SelfSignedCertificateBuilder;
import com.calvoria.android.application.robo.SafeAsyncTask;
import com.calvoria.android.application.settings.AccountSettings;
import com.calvoria.android.common.view.DialogUtils;

import javax.inject.Inject;

import mitm.common.security.KeyAndCertStore;
import mitm.common.security.KeyAndCertificate;
import mitm.common.security.certificate.SerialNumberGenerator;
import mitm.common.security.certificate.X509CertificateInspector;
import mitm.common.security.ctl.CTL;
import mitm.common.security.ctl.CTLEntry;
import mitm.common.security.ctl.CTLEntryStatus;
import mitm.common.security.password.PasswordCanceledException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCreateKeyAndCertificateActivity extends BaseActivity 
{
    private final static Logger logger = LoggerFactory.getLogger(AbstractCreateKeyAndCertificateActivity.class);
    
    @Inject
    KeyAndCertStore keyAndCertStore;
    
    @Inject
    CTL ctl;
    
    @Inject
    AccountSettings accountSettings;
    
    @Inject
    SerialNumberGenerator serialNumberGenerator;
    
    protected EditText emailEdit;
    protected EditText nameEdit;
    
    /**
     * Ids passed to showDialog and mapped to dialogs in onCreateDialog; they must stay distinct
     * from each other.
     */
    private final static int EMAIL_NOT_SET_DIALOG = 123;
    private final static int NAME_NOT_SET_DIALOG = 124;
    private final static int PROGRESS_DIALOG = 125;
    private final static int PASSWORD_CANCELED_DIALOG = 126;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void setContentView(int layoutResID) 
    {
        // The superclass call must come first, because findViewById only finds the fields once the
        // layout is inflated. Both ids must exist in the layout, or the following calls throw a
        // NullPointerException.
        super.setContentView(layoutResID);

        this.emailEdit = (EditText) findViewById(R.id.createKeyEmail);
        this.nameEdit = (EditText) findViewById(R.id.createKeyName);

        this.emailEdit.setText(accountSettings.getSender());
        
        // When the sender was prefilled, focus moves to the name field, the only one left to type.
        if (StringUtils.isNotEmpty(emailEdit.getText().toString())) {
            nameEdit.requestFocus();
        }        
    }

    /**
     * Android calls this once per id and reuses the dialog for later showDialog calls. An unknown
     * id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        Dialog dialog;

        switch (id) {
        case EMAIL_NOT_SET_DIALOG: {
            dialog = createAlert(R.string.create_key_and_certificate_email_not_set);
            break;
        }            
        case NAME_NOT_SET_DIALOG: {
            dialog = createAlert(R.string.create_key_and_certificate_name_not_set);
            break;
        }            
        case PASSWORD_CANCELED_DIALOG: {
            dialog = createAlert(R.string.create_key_and_certificate_password_canceled);
            break;
        }            
        case PROGRESS_DIALOG: {
            dialog = createProgressDialog();
            break;
        }
        default: {
            dialog = null;
        }
        }

        return dialog;
    }
    
    protected Dialog createAlert(int msg) 
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.alert_dialog_icon);
        builder.setTitle(R.string.general_note_title);
        builder.setMessage(getString(msg));
        return builder.create();    
    }
    
    /**
     * Kept in progressDialog so the task's onFinally can dismiss it. It is not cancelable, so the
     * user cannot close it while the key is generated.
     */
    private Dialog createProgressDialog() 
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.create_key_and_certificate_progress));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        
        return progressDialog;
    }    
    
    protected void createCertificate() 
    {
    	try {
            // isBlank treats whitespace-only input as missing. The email is checked before the
            // name, so at most one note shows per attempt.
            if (StringUtils.isBlank(emailEdit.getText().toString())) {
                showDialog(EMAIL_NOT_SET_DIALOG);
                return;
            }

            if (StringUtils.isBlank(nameEdit.getText().toString())) {
                showDialog(NAME_NOT_SET_DIALOG);
                return;
            }
            
            SelfSignedCertificateBuilder certificateBuilder = new SelfSignedCertificateBuilder(serialNumberGenerator);
            
            certificateBuilder.setEmail(emailEdit.getText().toString());
            certificateBuilder.setCommonName(nameEdit.getText().toString());
            certificateBuilder.setDaysValid(getDaysValid());            
            
            // Returns right after starting the task; the outcome arrives through the task's
            // callbacks.
            new BuildCertificateTask(certificateBuilder).execute();
    	}
    	catch(Exception e) {
            logger.error("Error", e);
            
            SimpleMessageBoxActivity.showWarnMessageBox(this, 
                    R.string.general_error_title, getString(R.string.general_error, e.getMessage()));    		
    	}
    }
    
    protected abstract int getDaysValid();
    protected abstract boolean isSetAsSigningCheckBox();
    protected abstract void onCertificateCreated();

    /**
     * Stores the new key and certificate first, then adds a CTL entry for the certificate's
     * thumbprint, marked whitelisted and not allowed once expired. If storing throws, no CTL entry
     * is added and the exception reaches the task.
     */
    private KeyAndCertificate createKeyAndCertificate(SelfSignedCertificateBuilder certificateBuilder) 
            throws Exception 
    {
        KeyAndCertificate keyAndCert = certificateBuilder.generateKeyAndCertificate();
        
        keyAndCertStore.addKeyAndCertificate(keyAndCert);
        
        CTLEntry whiteListEntry = ctl.createEntry(
                X509CertificateInspector.getThumbprint(keyAndCert.getCertificate()));
        
        whiteListEntry.setStatus(CTLEntryStatus.WHITELISTED);
        whiteListEntry.setAllowExpired(false);
        
        ctl.addEntry(whiteListEntry);    
        
        return keyAndCert;
    }    

    private class BuildCertificateTask extends SafeAsyncTask<KeyAndCertificate> 
    {
        private final SelfSignedCertificateBuilder certificateBuilder;
        
        public BuildCertificateTask(SelfSignedCertificateBuilder certificateBuilder)
        {
            this.certificateBuilder = certificateBuilder;
        }
        
        @Override
        public KeyAndCertificate call() throws Exception 
        {
            return createKeyAndCertificate(certificateBuilder);
        }
        
        @Override
        protected void onPreExecute() 
        {
            showDialog(PROGRESS_DIALOG);
        }
        
        @Override
        protected void onSuccess(KeyAndCertificate result) throws Exception 
        {
            // Records the certificate's thumbprint as the account signer only when the subclass
            // reports the option as chosen, and saves the settings right away.
            if (isSetAsSigningCheckBox()) {
                accountSettings.setSignerThumbprint(X509CertificateInspector.getThumbprint(result.getCertificate()));
                accountSettings.save();
            }
            
            onCertificateCreated();
        }
        
        @Override
        protected void onFinally() 
        {
            try {
                // Errors while dismissing are passed to onException instead of escaping.
                DialogUtils.dismiss(progressDialog);
            }
            catch (Exception e) {
                onException(e);
            }
        }

        @Override
        protected void onException(Exception e) 
        {
            logger.error("Error", e);
            
            // getRootCause returns null when the exception wraps nothing, and in that case the
            // exception itself is used.
            Throwable cause = ExceptionUtils.getRootCause(e);
            
            if (cause == null) {
                /*
                 * No underlying cause, just use the thrown exception
                 */
                cause = e;
            }

            // A canceled password prompt is recognised only when it is the root cause. Other
            // failures show the outer exception's message in a warning box.
            if (cause instanceof PasswordCanceledException) {
                showDialog(PASSWORD_CANCELED_DIALOG);
            }
            else {
                SimpleMessageBoxActivity.showWarnMessageBox(
                        AbstractCreateKeyAndCertificateActivity.this, R.string.general_error_title, getString(
                        R.string.general_error, e.getMessage()));
            }
        }
    }    
}
