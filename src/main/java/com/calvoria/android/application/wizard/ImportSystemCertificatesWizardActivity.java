/*
 * Runs the wizard page that copies the device's CA certificates into the app's certificate store,
 * or lets the user skip or go back. Next starts an importSystemRootsTask, which shows a
 * non-cancelable spinner dialog, walks every alias of the AndroidCAStore keystore and hands each
 * X509 certificate to the injected CertificateWorkflow, each one in its own transaction. The
 * progress and cancel dialogs are built on demand through onCreateDialog by numeric id. The
 * progress dialog is also kept in a field so the task can dismiss it later. Skip and the task's
 * onFinally open FinishWizardActivity, Back opens CertificateWizardActivity, and each of these
 * finishes this page.
 */
package com.calvoria.android.application.wizard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calvoria.android.application.R;
import com.calvoria.android.application.activity.SimpleMessageBoxActivity;
import com.calvoria.android.application.robo.SafeAsyncTask;
import com.calvoria.android.common.view.DialogUtils;
import com.calvoria.android.common.view.WizardButtonPanel;
import com.calvoria.android.common.workflow.CertificateWorkflow;
import com.j256.ormlite.misc.TransactionManager;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint
public class ImportSystemCertificatesWizardActivity extends Hilt_ImportSystemCertificatesWizardActivity 
{
	private final static Logger logger = LoggerFactory.getLogger(ImportSystemCertificatesWizardActivity.class);
	
    /**
     * Dialog ids passed to showDialog and resolved in onCreateDialog; they must stay distinct,
     * because the activity keeps one managed dialog per id.
     */
    private static final int CANCEL_WIZARD_DIALOG 				    = 0;
    private static final int IMPORT_SYSTEM_ROOTS_PROGRESS_DIALOG 	= 1;

    protected Button skipButton;
	protected WizardButtonPanel buttonPanel;
    /**
     * Assigned only by createProgressDialog and read by the task's hideProgress, so it stays null
     * until dialog id 1 has been shown once.
     */
    private ProgressDialog progressDialog;
	
	/**
	 * Filled in by injection before use; it is package-private so the injector in this package can
	 * assign it directly.
	 */
	@Inject
	TransactionManager transactionManager;
	
	@Inject
	CertificateWorkflow rootWorkflow;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

        setContentView(R.layout.import_system_certificates_wizard);		
		
        skipButton = findViewById(R.id.importSystemCertificatesWizardSkipButton);
        buttonPanel = findViewById(R.id.wizardButtonPanel);
		
        skipButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
			public void onClick(View view) 
            {
            	onClickSkip();
            }
        });
        
        buttonPanel.setOnClickNextListener(new View.OnClickListener() 
        {
            @Override
			public void onClick(View view) 
            {
            	onClickNext();
            }
        });
        
        buttonPanel.setOnClickBackListener(new View.OnClickListener() 
        {
            @Override
			public void onClick(View view) 
            {
            	onClickBack();
            }
        });
	}
	
	private Dialog createProgressDialog() 
	{
		// Stored in the field as well as returned, so the import task can later dismiss this same
		// instance.
		progressDialog = new ProgressDialog(this);
		
		progressDialog.setMessage(getString(R.string.certificate_view_import_system_roots_progress));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so Back cannot dismiss the spinner while the import is running.
		progressDialog.setCancelable(false);
		
		return progressDialog;
	}
	
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        // The superclass gets the first chance at the id; only when it returns null do this page's
        // ids 0 and 1 apply, and any other id yields null.
        Dialog dialog = super.onCreateDialog(id);
        
        if (dialog != null) {
            return dialog;
        }
                
        switch (id)
        {
        case CANCEL_WIZARD_DIALOG:
            return createCancelWizardDialog();
        case IMPORT_SYSTEM_ROOTS_PROGRESS_DIALOG:
        	return createProgressDialog();
        default:
        	return null;
        }
    }

    private Dialog createCancelWizardDialog() 
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ImportSystemCertificatesWizardActivity.this);
        
        builder.setTitle(R.string.wizard_cancel_title);
        builder.setMessage(R.string.wizard_cancel_message);
        builder.setIcon(R.drawable.alert_dialog_icon);
        builder.setPositiveButton(R.string.wizard_cancel_cancel, 
                new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    	// Confirming leaves the wizard by finishing this page without starting any
                    	// other activity.
                    	finish();
                    }
                });
        builder.setNegativeButton(R.string.wizard_cancel_continue, 
                new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    	/*
                    	 * Do nothing
                    	 */
                    }
                });

        return builder.create();
    }	
 
	private void onClickSkip()
	{
		gotoNextPage();
	}
	
	private void gotoNextPage()
	{
        // Reached from both Skip and the import task; finish removes this page, so Back on the
        // finish page does not lead here again.
        Intent intent = new Intent(ImportSystemCertificatesWizardActivity.this, FinishWizardActivity.class);
        startActivity(intent);
        finish();
	}
    
    private void onClickNext()
    {
    	importSystemCertificates();
    }
    
    private void importSystemCertificates()
    {
    	// Each click creates a new task; the import itself runs in the task's call(), and its
    	// callbacks manage the dialog and navigation.
    	new importSystemRootsTask().execute();
    }
    
    private class importSystemRootsTask extends SafeAsyncTask<Void>
    {
		@Override
		public Void call() throws Exception 
		{
			// AndroidCAStore is the platform keystore of CA certificates; it must be loaded, here
			// with no stream and no password, before aliases() can be read, or KeyStore throws
			// KeyStoreException.
			KeyStore keystore = KeyStore.getInstance("AndroidCAStore");
			
			keystore.load(null, null);
		
		    Enumeration<String> aliases = keystore.aliases();
		    
		    while (aliases.hasMoreElements()) 
		    {
		    	String alias = aliases.nextElement();
		    	
		    	final Certificate certificate = keystore.getCertificate(alias);
		    	
		    	// Entries that are null or of another certificate type are skipped without notice.
		    	if (certificate instanceof X509Certificate)
		        {
		    		// Each certificate gets its own transaction: if adding one throws, only that
		    		// one is rolled back and the exception leaves call(), so the remaining aliases
		    		// are not processed while certificates already added stay committed.
		    		transactionManager.callInTransaction(new Callable<Void>()
		    		{
		    			@Override
		    			public Void call() throws Exception 
		    			{
		    				rootWorkflow.addCertificate((X509Certificate) certificate);
		    				
		    				return null;
		    			}
		    		});
		        }
		    }
		    
			return null;
		}
		
		@Override
		protected void onPreExecute() 
		{
			// Showing id 1 makes onCreateDialog build the spinner and store it in progressDialog.
			showDialog(IMPORT_SYSTEM_ROOTS_PROGRESS_DIALOG);
		}
		
	    private void hideProgress() 
	    {
	    	// Dismisses the instance that createProgressDialog stored in the activity's field.
	    	DialogUtils.dismiss(progressDialog);
	    }		

		@Override
		protected void onSuccess(Void t) 
		{
			hideProgress();			
		}

		@Override
		protected void onException(Exception e)
		{
			// Logs the full exception, then shows a warning screen with the exception's message
			// inserted into the general error string.
			logger.error("import error", e);
		
			ExceptionUtils.getRootCause(e);

			SimpleMessageBoxActivity.showWarnMessageBox(ImportSystemCertificatesWizardActivity.this, 
					R.string.general_error_title,
					getString(R.string.general_error, e.getMessage()));
		}

		@Override
		protected void onFinally() 
		{
			hideProgress();
			
			// Navigation sits in onFinally rather than in onSuccess, so moving to the finish page
			// is tied to the task's final hook, not to a successful import.
			gotoNextPage();
		}    
    }

    private void onClickBack()
    {
        // Back returns to the previous certificate page and finishes this one.
        Intent intent = new Intent(ImportSystemCertificatesWizardActivity.this, CertificateWizardActivity.class);
        startActivity(intent);
        finish();
    }
}
