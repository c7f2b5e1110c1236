/*
 * Lets the user pick a file of certificate revocation lists and adds them to the CRL store. Browse
 * opens the system content picker, and the chosen URI is kept in crlUri. Import runs an ImportTask
 * that reads every X509 CRL from the file and hands them to the injected CRLStoreMaintainer,
 * advancing a horizontal progress dialog once per CRL. Cancelling that dialog sets the flag in the
 * shared ProgressStateHandler that the store's event callback returns. A message box then reports
 * the count, and the activity result tells the caller whether anything was added.
 */
package com.calvoria.android.application.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.calvoria.android.application.R;
import com.calvoria.android.application.activity.handler.ProgressStateHandler;
import com.calvoria.android.application.robo.SafeAsyncTask;
import com.calvoria.android.common.view.DialogUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.util.Collection;

import javax.inject.Inject;

import mitm.common.security.CRLEvent;
import mitm.common.security.SecurityFactoryFactoryException;
import mitm.common.security.crl.CRLStoreMaintainer;
import mitm.common.security.crl.CRLUtils;

import org.apache.commons.lang.mutable.MutableInt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportCRLsActivity extends Hilt_ImportCRLsActivity
{
	private static final Logger logger = LoggerFactory.getLogger(ImportCRLsActivity.class);
	
	private static final String PROGRESS_HANDLER_STATE = "progressHandler";
	private static final String WAS_IMPORTED_STATE 	   = "wasImported";

	private static final int FILE_REQUEST_CODE = 0;

	private static final String FILE_FILTER = "*/*";
	
	private static final int FILE_MISSING_DIALOG   = 0;
	private static final int FILE_NOT_EXIST_DIALOG = 1;
	private static final int ERROR_OPENING_DIALOG  = 2;
	private static final int PROGRESS_DIALOG       = 3;
		
	protected Button browseButton;
	protected Button importButton;
	
	/**
	 * Null until a file is chosen, and Import does nothing while it is null.
	 */
	private Uri crlUri;
	
	/**
	 * Once true it stays true for the life of the activity, so a later import that adds nothing
	 * still returns RESULT_OK.
	 */
	private boolean wasImported;
	
	/**
	 * Shared between the UI thread and the import task: it holds the progress dialog, the maximum,
	 * the current progress and the cancel flag.
	 */
	private ProgressStateHandler progresshandler;
	
    @Inject
    CRLStoreMaintainer crlStoreMaintainer;

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.import_crls);

		browseButton = (Button) findViewById(R.id.importCRLsBrowse);
		importButton = (Button) findViewById(R.id.importCRLsButton);
				
		browseButton.setOnClickListener(view -> onClickBrowse());
		
		importButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickImport();
			}
		});

		if (progresshandler == null) {
			progresshandler = new ProgressStateHandler();
		}
	}

	private void handleCRLFile(Intent intent)
	{
		if (intent == null) {
			return;
		}
		
		// A null intent leaves the earlier choice in crlUri unchanged.
		crlUri = intent.getData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case FILE_REQUEST_CODE:
        	handleCRLFile(data);
        	break;
        }
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog;
		
		switch (id) 
		{
		case FILE_MISSING_DIALOG: {
			dialog = createAlert(R.string.import_crls_file_missing);
			break;
		}
		case FILE_NOT_EXIST_DIALOG: {
			dialog = createAlert(R.string.import_crls_file_not_exist);
			break;
		}
		case ERROR_OPENING_DIALOG: {
			dialog = createAlert(R.string.import_crls_eror_open_crl);
			break;
		}
		case PROGRESS_DIALOG: {
			dialog = createProgressDialog();
			break;
		}
		default:
			dialog = null;
		}
		
		return dialog;
	}

	private Dialog createAlert(int messageId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setIcon(R.drawable.alert_dialog_icon);
		builder.setTitle(R.string.import_crls_alert_title);
		builder.setMessage(getString(messageId));

		return builder.create();
	}
	
	private Dialog createProgressDialog()
	{
		ProgressDialog progressDialog = new ProgressDialog(this);
		
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(getText(R.string.import_crls_progress));
		
        progressDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            	progresshandler.setCanceled(true);
            }
        });
		
		// The handler keeps this dialog so that progress updates and hideProgress can reach it. A
		// newly created dialog replaces the one stored earlier.
		progresshandler.setProgressDialog(progressDialog);

		return progressDialog;
	}

	/**
	 * Sets the bar to the current 1-based count and then advances the count. With three CRLs the
	 * bar shows 1, 2 and 3, reaching the maximum set in importCRLs.
	 */
	private void updateProgress(MutableInt nrImported)
	{
    	// Update the progress
		progresshandler.setProgress(nrImported.intValue());
    	nrImported.increment();
	}
	
	private int importCRLs(Uri uri) 
	throws CertificateException, NoSuchProviderException, SecurityFactoryFactoryException, 
	CRLException, FileNotFoundException 
	{
	    progresshandler.reset();
		    
		int cnt;
		
        ContentResolver resolver = getContentResolver();

        // Runs inside the task's call(). A URI that cannot be opened throws FileNotFoundException,
        // which ends in onException.
        InputStream input = resolver.openInputStream(uri);
		
		Collection<X509CRL> crls;
		
		try {
			crls = CRLUtils.readX509CRLs(input);
		}
		finally {
			try {
				input.close();
			}
			catch (IOException e) {
				logger.warn("Error closing CRL input", e);
			}
		}

		// A null or empty result skips the store and counts as zero imported.
		if (crls != null && crls.size() > 0) {
			progresshandler.setMax(crls.size());
			
    	    // Starts at 1 so that the first CRL event reports progress 1 rather than 0.
    	    final MutableInt nrImported = new MutableInt(1);
    	    
    		CRLEvent event = new CRLEvent() 
    		{
				@Override
				public boolean event(CRL crl) {

					updateProgress(nrImported);
					
					// return true when we need to stop
					return progresshandler.isCanceled();
				}
    			
			};

			// Add the CRLs to the CRL store
			cnt = crlStoreMaintainer.addCRLs(crls, event);
		}
		else {
		    cnt = 0;
		}
		
		return cnt;
	}

	private void onClickImport() 
	{
	    if (crlUri != null) {
            new ImportTask(crlUri).execute();
	    }
	}
	
	/**
	 * Called when all CRLs are imported.
	 */
	private void importFinished(int cnt) 
	{
		String message;
		
		// Only a count of exactly one gets the singular text. Zero and counts above one use the
		// plural string with the number filled in.
		if (cnt == 1) {
			message = getString(R.string.import_crls_result_single);
		}
		else {
			message = getString(R.string.import_crls_result_plural, cnt);
		}
		
		SimpleMessageBoxActivity.showInfoMessageBox(this, R.string.import_crls_result_title, message);
	}
	
	private void onClickBrowse() 
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(FILE_FILTER);

        startActivityForResult(intent, FILE_REQUEST_CODE);
	}

	/**
	 * call() does the import and returns its count. onPreExecute opens the progress dialog, and
	 * both onSuccess and onFinally dismiss it.
	 */
	private class ImportTask extends SafeAsyncTask<Integer>
	{
	    /**
	     * The URI is captured when Import is clicked, so choosing another file during an import
	     * does not change the running task.
	     */
	    private final Uri uri;
	    
	    ImportTask(Uri uri) {
	        this.uri = uri;
	    }
	    
        @Override
        public Integer call()
        throws Exception {
            return importCRLs(uri);
        }
        
        @Override
        protected void onPreExecute() { 
            showDialog(PROGRESS_DIALOG);
        }
        
        private void hideProgress() {
            DialogUtils.dismiss(progresshandler.getProgressDialog());
        }
        
        @Override
        protected void onSuccess(Integer cnt) {
            hideProgress();
            
            if (cnt == null) {
                cnt = 0;
            }
            
			importFinished(cnt.intValue());
			
			if (cnt > 0) {
			    wasImported = true;
			}

			// The CRL list reloads on RESULT_OK.
			setResult(wasImported ? RESULT_OK : RESULT_CANCELED);
        }

        @Override
        protected void onException(Exception e) {
            logger.error("import error", e);

            // Any failure, such as an unreadable or invalid CRL file, shows the same open-error
            // alert, and the details go only to the log.
            showDialog(ERROR_OPENING_DIALOG);
        }

        @Override
        protected void onFinally() {
            hideProgress();
        }
	}
}
