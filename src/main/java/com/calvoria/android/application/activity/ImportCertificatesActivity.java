/*
 * Imports every certificate found at a content URI into either the certificate store or the root
 * store. The URI comes from the starting intent or from the system content picker. The target
 * store is chosen with a radio group that STORE_EXTRA can fix. Pressing Import starts an
 * ImportTask that reads all certificates from the URI and hands them to the workflow for the
 * selected store, while a ProgressStateHandler links the workflow's certificate callbacks, the
 * progress dialog and its cancel action. That handler and the wasImported flag are kept across
 * configuration changes. When the task ends, a message box reports the count and the activity
 * finishes with a result that says whether anything was imported.
 */
package com.calvoria.android.application.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.calvoria.android.application.CertificateStore;
import com.calvoria.android.application.R;
import com.calvoria.android.application.activity.handler.ProgressStateHandler;
import com.calvoria.android.application.robo.SafeAsyncTask;
import com.calvoria.android.common.cache.CacheUtils;
import com.calvoria.android.common.util.ContentResolverUtils;
import com.calvoria.android.common.view.DialogUtils;
import com.calvoria.android.common.workflow.CertificateWorkflow;
import com.calvoria.android.common.workflow.KeyAndCertificateWorkflow;

import java.io.File;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.inject.Inject;

import mitm.common.security.SecurityFactory;
import mitm.common.security.SecurityFactoryFactory;
import mitm.common.security.X509CertificateEvent;
import mitm.common.security.certificate.CertificateUtils;
import mitm.common.security.cms.CMSSignedDataAdapterImpl;
import mitm.common.security.cms.CMSSignedInspectorImpl;
import mitm.common.util.State;
import mitm.common.util.StateImpl;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.mutable.MutableInt;
import org.bouncycastle.cms.CMSSignedData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportCertificatesActivity extends Hilt_ImportCertificatesActivity 
{
	private static final Logger logger = LoggerFactory.getLogger(ImportCertificatesActivity.class);

	private static final int CERT_FILE_REQUEST_CODE = 0;
	
    /**
     * Matches any MIME type, so the picker offers every openable file.
     */
    private static final String CERTS_FILE_FILTER = "*" + "/" + "*";
	
	/* 
     * Dialog constants
     * 
     */
    private static final int FILE_MISSING_DIALOG = 0;
    private static final int FILE_NOT_EXIST_DIALOG = 1;
    private static final int ERROR_OPENING_CERTS_DIALOG = 2;
    private static final int PROGRESS_DIALOG = 3;

    /**
     * The store to import in (can be <code>null</code>, in that case a store can be selected)
     */
    public static final String STORE_EXTRA = "store";

    /**
     * Key to store the progressHandler in the retained state
     */
    private static final String PROGRESS_HANDLER_STATE = "progressHandler";
    
    /**
     * Key to store the wasImported
     */
    private static final String WAS_IMPORTED_STATE = "wasImported";
    
	protected Button browseButton;
	protected Button importButton;
	
	protected RadioGroup storeGroup;
	
	protected RadioButton certificateStoreRadioButton;
	protected RadioButton rootStoreRadioButton;
	
	/**
	 * Not null if a store was specified in the intent extras
	 */
	private CertificateStore store;

	/**
	 * The certificates that need to be imported
	 */
	private Uri certificatesUri;
	
    /**
     * Handler for progress
     */
    private ProgressStateHandler progresshandler;	
	
	/**
	 * Used when the root store radio button is selected; certificatesWorkflow below serves the
	 * certificate store button.
	 */
	@Inject
	CertificateWorkflow rootsWorkflow;
    
	@Inject
	KeyAndCertificateWorkflow certificatesWorkflow;
	
	@Inject
	ContentResolver contentResolver;
	
	/**
	 * True once any run in this activity imported at least one certificate; carried across
	 * configuration changes and turned into the result code.
	 */
	private boolean wasImported;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.import_certificates);

        browseButton = findViewById(R.id.importCertificatesBrowse);
        importButton = findViewById(R.id.importCertificatesButton);

        certificateStoreRadioButton = findViewById(R.id.importCertificatesCertStoreRadio);
        rootStoreRadioButton = findViewById(R.id.importCertificatesRootStoreRadio);

        storeGroup = findViewById(R.id.importCertificatesStoreRadioGroup);
        
        Intent intent = getIntent();

        // The extra holds a CertificateStore name; when present it fixes which radio button is
        // selected.
        String storeStr = intent.getStringExtra(STORE_EXTRA);
        
        if (storeStr != null)
        {
        	store = CertificateStore.valueOf(storeStr);
        }
        
        browseButton.setOnClickListener(new View.OnClickListener() {
	        @Override	
			public void onClick(View v) 
			{
	        	onClickBrowse();
			} 
		});
        
        importButton.setOnClickListener(v -> onClickImport());
        
        // State returned by onRetainCustomNonConfigurationInstance survives a configuration
        // change, so a running import keeps reporting to the same progress handler and an earlier
        // import is still counted.
        State state = (State) getLastCustomNonConfigurationInstance();
        
        if (state != null) {
            progresshandler = state.get(PROGRESS_HANDLER_STATE, ProgressStateHandler.class);
            wasImported = Boolean.TRUE.equals(state.get(WAS_IMPORTED_STATE, Boolean.class));
        }
        
        // First start, or nothing retained: begin with a fresh handler.
        if (progresshandler == null) {
            progresshandler = new ProgressStateHandler();
        }
        
        if (store != null)
        {
        	// CERTIFICATE selects the certificate store button and any other store selects the
        	// root store button; both buttons are disabled so the choice cannot change.
        	storeGroup.check(store.equals(CertificateStore.CERTIFICATE) ? 
        			R.id.importCertificatesCertStoreRadio : R.id.importCertificatesRootStoreRadio);
        	certificateStoreRadioButton.setEnabled(false);
        	rootStoreRadioButton.setEnabled(false);
        }
        else {
        	// Without a fixed store the certificate store is the default.
        	storeGroup.check(R.id.importCertificatesCertStoreRadio);
        }

        intent = getIntent();
		
		if (intent != null && intent.getData() != null) {
			try {
				certificatesUri = intent.getData();
				
                if (certificatesUri != null) {
                    try (InputStream certificateStream = ContentResolverUtils.waitForOpenInputStream(contentResolver, certificatesUri)) {
                        String type = contentResolver.getType(certificatesUri);
					
                        // The type comes from the content resolver; only the two PKCS#7 signature
                        // types take the CMS path.
                        if ("application/pkcs7-signature".equals(type) || "application/x-pkcs7-signature".equals(type)) {
                            /*
                             * Can be a cert converted from a p7b file. Try to read certs from a CMS signed data
                             * and write it to an import file
                             */
                            SecurityFactory securityFactory = SecurityFactoryFactory.getSecurityFactory();

                            CMSSignedDataAdapterImpl signedData = new CMSSignedDataAdapterImpl(new CMSSignedData(certificateStream));

                            CMSSignedInspectorImpl inspector = new CMSSignedInspectorImpl(
                            		signedData, 
                            		securityFactory.getNonSensitiveProvider(), 
                            		securityFactory.getSensitiveProvider());

                            // The certificates are written to import.p7b in the system cache
                            // directory; every other type is copied byte for byte to import.cer
                            // there instead.
                            CertificateUtils.writeCertificates(inspector.getCertificates(), new File(CacheUtils.getSystemCacheDir(this), "import.p7b"));
                        }
                        else {
                            FileUtils.copyInputStreamToFile(certificateStream, new File(CacheUtils.getSystemCacheDir(this), "import.cer"));
                        }
                    }
                }
            } 
			catch (Exception e) {
                // A failure here only shows a toast; the activity stays open and certificatesUri
                // keeps the intent's URI, so Import can still be tried or another file picked.
                logger.error("Error resolving cert", e);

                Toast.makeText(this, R.string.import_certificates_error_resolving_cert, Toast.LENGTH_LONG).show();
            }
		}
	}

    @Override
    public State onRetainCustomNonConfigurationInstance()
    {
        // Only the progress handler and the imported flag are retained.
        State state = new StateImpl();

        state.set(PROGRESS_HANDLER_STATE, progresshandler);
        state.set(WAS_IMPORTED_STATE, wasImported);

        return state;
    }	
	
	private void handleCertificateFile(Intent data)
    {
		// The picker returned no Intent: the previously chosen URI, if any, is kept.
		if (data == null) {
            return;
        }
    	
		// Only the URI is recorded; nothing is read until Import is pressed.
		certificatesUri = data.getData();    	
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == CERT_FILE_REQUEST_CODE)
		{
			handleCertificateFile(data);
		}
	}	

    @Override
    protected Dialog onCreateDialog(int id) 
    {
        Dialog dialog;
        
        switch (id)
        {
        	case FILE_MISSING_DIALOG:
        	{
        		dialog = createAlert(R.string.import_certificates_file_missing);
        		break;
        	}
        	case FILE_NOT_EXIST_DIALOG:
        	{
        		dialog = createAlert(R.string.import_certificates_file_not_exist);
        		break;
        	}
        	case ERROR_OPENING_CERTS_DIALOG:
        	{
        		dialog = createAlert(R.string.import_certificates_eror_open_certs);
        		break;
        	}
	        case PROGRESS_DIALOG: 
	        {
	        	dialog = createProgressDialog();
	        	break;
	        }
	        default: 
	        {
	        	// Unknown ids produce no dialog.
	        	dialog = null;
	        }
        }

        return dialog;
    }
    
    private Dialog createAlert(int messageId)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setIcon(R.drawable.alert_dialog_icon);
        builder.setTitle(R.string.import_certificates_alert_title);

        String message = getString(messageId);
        
        builder.setMessage(message);
        
        return builder.create();
    }
    
    private Dialog createProgressDialog() 
    {
        ProgressDialog progressDialog;
        
        progressDialog = new ProgressDialog(this);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(getText(R.string.import_certificates_progress));

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) 
            {
                // Cancelling only sets the handler's canceled flag; the import reads it through
                // the event callback in importCertificates.
                progresshandler.setCanceled(true);
            }
        });

        // Registering the dialog lets the handler push progress values into it and lets
        // hideProgress dismiss it later.
        progresshandler.setProgressDialog(progressDialog);

        return progressDialog;
    }    
    
    private void updateProgress(MutableInt count)
    {
        // Shows the current count, then advances it: with the count starting at 1, the first
        // callback shows 1 and leaves 2 for the next.
        progresshandler.setProgress(count.intValue());

        count.increment();
    }    
    
    private CertificateWorkflow getCertificateWorkflow()
    {
    	CertificateWorkflow ret;
		
    	// Any selection other than the certificate store button, including none, uses the roots
    	// workflow.
    	if (storeGroup.getCheckedRadioButtonId() == R.id.importCertificatesCertStoreRadio) {
    		ret = certificatesWorkflow;
    	}
    	else {
    		ret = rootsWorkflow;
    	}
    	
    	return ret;
    }
    
    private int importCertificates(Uri uri) throws Exception
	{
        int nrImported = 0;
        
		// The handler is shared across runs and retained across configuration changes, so it is
		// reset before each import.
		progresshandler.reset();

		Collection<X509Certificate> certificates;

		// The stream is closed before the workflow runs; all certificates are read first so the
		// total is known for the progress maximum.
		try (InputStream certificatesInput = getContentResolver().openInputStream(uri)) {
			certificates = CertificateUtils.readX509Certificates(certificatesInput);
		}
				
		// A null or empty result skips the workflow and returns 0.
		if (certificates != null && certificates.size() > 0)
		{
			progresshandler.setMax(certificates.size());

			final MutableInt importCount = new MutableInt(1);
			
			// Called by the workflow with a certificate; it advances progress and returns the
			// cancel flag set by the dialog's cancel listener.
			X509CertificateEvent event = new X509CertificateEvent() {
				@Override
				public boolean event(X509Certificate certificate) 
				{
					updateProgress(importCount);
						
					return progresshandler.isCanceled();
				}
			};
			
			// The count returned by the workflow, not the number read, is what the result message
			// shows.
			nrImported = getCertificateWorkflow().addCertificates(certificates, event);	
		}
		
		return nrImported;
	}    
	
	private void onClickImport()
	{
	    // Without a URI from the intent or the picker, the button does nothing.
	    if (certificatesUri != null) {
	        new ImportTask(certificatesUri).execute();
        }
	}

    /**
     * Runs importCertificates for a URI fixed at creation, showing the progress dialog first and
     * dismissing it when done.
     */
    private class ImportTask extends SafeAsyncTask<Integer> 
    {
        private final Uri uri;

        ImportTask(Uri uri) {
            this.uri = uri;
        }

        @Override
        public Integer call() throws Exception 
        {
            return importCertificates(uri);
        }

        @Override
        protected void onPreExecute() 
        {
            showDialog(PROGRESS_DIALOG);
        }

        private void hideProgress()
        {
            DialogUtils.dismiss(progresshandler.getProgressDialog());
        }

        @Override
        protected void onSuccess(Integer nrOfImports) 
        {
            hideProgress();
        	
        	importFinished(nrOfImports);
        }

        @Override
        protected void onException(Exception e) 
        {
        	logger.error("import error", e);

        	// Errors from reading or importing show the generic open-certificates error dialog;
        	// the activity stays open.
        	showDialog(ERROR_OPENING_CERTS_DIALOG);
        }
        
        @Override
        protected void onFinally()
        {
            hideProgress();
        }
    }
	
    /**
     * Called when importing is finished
     */
    private void importFinished(Integer nrOfCerts)
    {
    	// A null count is treated as zero.
    	if (nrOfCerts == null) {
            nrOfCerts = 0;
        }
    	
    	if (nrOfCerts > 0)
        {
        	// Something changed in the cert or root store
        	wasImported = true;
        }
    	
		// Exactly one certificate uses the singular text; any other count, 0 included, is inserted
		// into the plural text, e.g. 3 gives the plural message with 3.
		SimpleMessageBoxActivity.showInfoMessageBox(this,
                R.string.import_certificates_result_title, 
                nrOfCerts == 1 ? getString(R.string.import_certificates_result_single) : 
                	getString(R.string.import_certificates_result_plural, nrOfCerts));

		// RESULT_OK when this run or an earlier retained one imported anything, else
		// RESULT_CANCELED; the activity finishes right after asking for the message box.
		setResult(wasImported ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
		
		finish();		
    }
	
	private void onClickBrowse()
	{
        // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for content that can be opened as a
        // stream; the choice arrives in onActivityResult under CERT_FILE_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(CERTS_FILE_FILTER);

        startActivityForResult(intent, CERT_FILE_REQUEST_CODE);
	}
}
