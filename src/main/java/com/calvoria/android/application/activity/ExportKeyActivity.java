/*
 * Lets the user export one certificate with its key, or every entry of the key and certificate
 * store, as a password-protected PFX written to a document they pick. The thumbprint in the
 * starting intent chooses which, and an empty or absent value means export all. The export button
 * checks the filename, the repeated password and the writability of a file under the app
 * directory, then runs an ExportTask. The task shows a progress dialog, writes through the content
 * resolver to the document URI picked in the file chooser, and reports the result in a toast or a
 * message box. Dialogs are created on demand by id through showDialog and onCreateDialog.
 */
package com.calvoria.android.application.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calvoria.android.application.R;
import com.calvoria.android.application.robo.SafeAsyncTask;
import com.calvoria.android.application.settings.SystemSettings;
import com.calvoria.android.common.view.DialogUtils;
import com.calvoria.android.common.workflow.KeyAndCertificateWorkflow;
import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.cert.CertStoreException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import mitm.common.security.KeyAndCertStore;
import mitm.common.security.certstore.MissingKeyAlias;
import mitm.common.security.certstore.X509CertStoreEntry;
import mitm.common.security.password.PasswordCanceledException;
import mitm.common.util.CloseableIterator;
import mitm.common.util.CloseableIteratorException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportKeyActivity extends Hilt_ExportKeyActivity
{
	private static final Logger logger = LoggerFactory.getLogger(ExportKeyActivity.class);
	
	/**
	 * Intent extra holding the thumbprint of the certificate to export; when it is missing or
	 * empty, everything is exported.
	 */
	public static final String THUMBPRINT_EXTRA = "thumbprint";

	/**
	 * Request code that onActivityResult matches to route the chooser result to onFileSelected.
	 */
	private static final int SELECT_FILE_ACTIVITY_RESULT = 0;
	
	/*
	 * The dialogs
	 */
    private static final int FILENAME_MISSING_DIALOG = 0;
    /**
     * Dialog ids passed to showDialog and mapped to dialogs in onCreateDialog.
     */
    private static final int PASSWORD_NOT_SAME_DIALOG = 1;
    private static final int CANNOT_WRITE_FILE_DIALOG = 2;
    private static final int PROGRESS_DIALOG = 3;
    	
	/*
	 * Controls
	 */
	protected EditText exportFilenameEdit;
	protected Button selectFileButton;
	protected TextInputEditText passwordEdit;
	protected TextInputEditText passwordRepeatEdit;
	protected Button exportButton;

	@Inject
	KeyAndCertStore keyAndCertStore;
	
	@Inject
	SystemSettings systemSettings;
	
	@Inject
	KeyAndCertificateWorkflow keyAndCertificateWorkflow;
	
	/**
	 * Thrown by exportKey when no store entry has the requested thumbprint; onException checks for
	 * it on the exception itself, before looking at the root cause.
	 */
	private class MissingKeyException extends Exception
	{
	}
	
	/**
	 * Runs the export off the UI thread, choosing single-key or full export in call.
	 */
	private class ExportTask extends SafeAsyncTask<Void>
	{
		private final String thumbprint;
		private final char [] password;
		/**
		 * Its path is used for the success toast.
		 */
		private final File file;
		
		public ExportTask(String thumbprint, char [] password, File file)
		{
			this.thumbprint = thumbprint;
			this.password = password;
			this.file = file;
		}
		
		@Override
		public Void call() 
		throws Exception 
		{
			// For example, a thumbprint of "" or null falls through to exporting all keys and
			// certificates.
			if (StringUtils.isNotEmpty(thumbprint)) {
				exportKey(thumbprint, password);
			}
			else {
				exportAllKeysAndCertificates(password);
			}
			
			return null;
		}
		
        @Override
        protected void onPreExecute() 
        {
        	showDialog(PROGRESS_DIALOG);
        }
        
        @Override
        protected void onSuccess(Void t) 
        {
			Toast.makeText(getApplicationContext(), getString(R.string.export_key_success, file.getPath()), Toast.LENGTH_LONG).show();            
        }
        
        @Override
        protected void onFinally() 
        {
        	// A failure while dismissing is passed to onException, so it is logged and shown in
        	// the same way as an export error.
        	try {
        		DialogUtils.dismiss(progressDialog);
        	}
        	catch(Exception e) {
        		onException(e);           	
        	}        	
        }
        
        @Override
        protected void onException(Exception e) 
        {
        	logger.error("Error", e);
        	
        	// getRootCause gives null when the exception has no nested cause, so the exception
        	// itself is used instead. A PasswordCanceledException wrapped in another exception is
        	// still recognised this way.
        	Throwable cause = ExceptionUtils.getRootCause(e);
        	
        	if (cause == null) {
        		cause = e;
        	}
        	
            if (e instanceof MissingKeyException) {
            	SimpleMessageBoxActivity.showWarnMessageBox(ExportKeyActivity.this, 
            			R.string.general_warn_title, R.string.export_key_missing_key);
            }
            else 
            if (cause instanceof PasswordCanceledException) {
            	SimpleMessageBoxActivity.showWarnMessageBox(ExportKeyActivity.this, 
            			R.string.general_warn_title, R.string.export_key_password_canceled);
            }
            else {
            	// Any other failure shows the top-level exception's message, not the root cause's.
            	SimpleMessageBoxActivity.showWarnMessageBox(ExportKeyActivity.this, 
            			R.string.general_error_title, getString(R.string.general_error, e.getMessage()));
            }    
        }
    }

    /*
	 * The directory used to check whether the export file can be written
	 */
	private File exportDir;

	private String thumbprint;

	/**
	 * Destination chosen in the document picker; both export methods open it for writing.
	 */
	private Uri exportUri;
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

        setContentView(R.layout.export_key);
        
        exportFilenameEdit = (EditText) findViewById(R.id.exportKeyFilename);
		
        selectFileButton = (Button) findViewById(R.id.exportKeySelectFile);
		passwordEdit = findViewById(R.id.exportKeyPassword);
		passwordRepeatEdit = findViewById(R.id.exportKeyPasswordRepeat);
        exportButton = (Button) findViewById(R.id.exportKeyFileButton);
        
        thumbprint = getIntent().getStringExtra(THUMBPRINT_EXTRA);
        
        if (StringUtils.isEmpty(thumbprint)) {
        	setTitle(R.string.export_key_title_export_all);
        }
        
        selectFileButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                onSelectFileClicked();
            }
        });
        
        exportButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                onExportClicked();
            }
        });
        
        // Used only by the writability checks in onExportClicked.
        exportDir = systemSettings.getAppDir();
	}
	
@Override
protected Dialog onCreateDialog(int id) 
{
    switch (id) 
    {
    case FILENAME_MISSING_DIALOG:
    	return createAlert(R.string.export_key_filename_missing);
    case PASSWORD_NOT_SAME_DIALOG:
    	return createAlert(R.string.export_key_passwords_not_same);
    case CANNOT_WRITE_FILE_DIALOG:
    	return createAlert(R.string.export_key_cannot_write_file);
	case PROGRESS_DIALOG: 
	{
		return createProgressDialog();
	}
    default:
        return null;
    }
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data)
{
    super.onActivityResult(requestCode, resultCode, data);
    // The chooser result is handled whatever the result code; a cancelled pick normally returns no
    // data, and onFileSelected ignores it.
    if (requestCode == SELECT_FILE_ACTIVITY_RESULT) {
        onFileSelected(data);
    }
}

private Dialog createAlert(int messageId)
{
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setIcon(R.drawable.alert_dialog_icon);
	builder.setTitle(R.string.general_note_title);
	builder.setMessage(getString(messageId));
	
    return builder.create();
}

private Dialog createProgressDialog()
{
	progressDialog = new ProgressDialog(this);
	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	progressDialog.setMessage(getText(R.string.export_key_progress));
	// Not cancelable, so the dialog stays until ExportTask's onFinally dismisses it.
	progressDialog.setCancelable(false);

    return progressDialog;
}

	private void onSelectFileClicked() 
	{
		// Asks the system document picker for a new document and proposes the typed filename as
		// its title.
		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_TITLE, exportFilenameEdit.getText().toString());
		intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, exportFilenameEdit.getText().toString());
		
		startActivityForResult(intent, SELECT_FILE_ACTIVITY_RESULT);
	}	
	
	private void onFileSelected(Intent intent) 
	{
		if (intent == null) {
			return;
		}

		// Replaces any earlier pick, so the last chosen document is the one written.
		exportUri = intent.getData();

		/*
		 * User might have entered a filename so only
		 * select a default one if empty
		 */
		if (StringUtils.isEmpty(exportFilenameEdit.getText().toString())) {
			// Fills in a name only when the field is empty, so a typed name is kept.
			exportFilenameEdit.setText("export.pfx");
		}
	}	

	private void onExportClicked() 
	{
		// isBlank also rejects names made only of spaces.
		if (StringUtils.isBlank(exportFilenameEdit.getText().toString())) {
			showDialog(FILENAME_MISSING_DIALOG);
			return;
		}
		
		// Both fields empty counts as equal, so an export with an empty password passes this
		// check.
		if (!StringUtils.equals(passwordEdit.getText().toString(), passwordRepeatEdit.getText().toString())) {
			showDialog(PASSWORD_NOT_SAME_DIALOG);
			return;
		}
		
		String filename = exportFilenameEdit.getText().toString();
		
		// For example, "keys" becomes "keys.pfx" while "keys.p12" is left as is.
		if (StringUtils.isEmpty(FilenameUtils.getExtension(filename))) {
			filename = filename + ".pfx";
		}
		
		// Without an app directory the name is resolved against the filesystem root.
		File file = new File(exportDir != null ? exportDir : new File("/"), filename);
		
		if (file.exists() && !file.canWrite()) {
			showDialog(CANNOT_WRITE_FILE_DIALOG);
			return;
		}			

		// The parent is exportDir unless the name holds path separators; for example, "a/b.pfx"
		// checks exportDir/a.
		if (!file.getParentFile().canWrite()) {
			showDialog(CANNOT_WRITE_FILE_DIALOG);
			return;
		}
	
		(new ExportTask(thumbprint, passwordEdit.getText().toString().toCharArray(), file)).execute();
	}	
	
	private void exportKey(String thumbprint, char [] password)
	throws CertStoreException, MissingKeyException, KeyStoreException, FileNotFoundException
	{
		// A null entry means the thumbprint matches nothing in the store.
		X509CertStoreEntry certStoreEntry = keyAndCertStore.getByThumbprint(thumbprint);
		
		if (certStoreEntry == null) {
			throw new MissingKeyException();
		}
		
		FileOutputStream out = null;
		ParcelFileDescriptor file = null;
		
		try {
			// Opened in write mode on the picked document.
			file = getContentResolver().openFileDescriptor(exportUri, "w");

			out = new FileOutputStream(file.getFileDescriptor());
			
			// The PFX holds just the certificate of this entry, wrapped in a one-element
			// collection.
			keyAndCertificateWorkflow.getPFX(Collections.singleton(certStoreEntry.
					getCertificate()), password, out);

			// Closing here lets close failures surface as IOException, while the finally block
			// still closes both on error paths.
			out.close();
			file.close();
		}
		catch (FileNotFoundException e) {
			// A missing target is rethrown unchanged; any other IOException is wrapped in
			// IllegalStateException.
			logger.warn("File not found", e);
			throw e;
		} catch (IOException e) {
			logger.error("Error loading file", e);
			throw new IllegalStateException(e);
		}
		finally {
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(file);
		}
	}

	private void exportAllKeysAndCertificates(char [] password)
	throws CertStoreException, KeyStoreException, CloseableIteratorException
	{
		FileOutputStream out = null;
		ParcelFileDescriptor file = null;
		
		try {
			file = getContentResolver().openFileDescriptor(exportUri, "w");

			out = new FileOutputStream(file.getFileDescriptor());
			
			try {
				// Iterates the store with the given filter arguments; every entry returned is
				// collected.
				CloseableIterator<? extends X509CertStoreEntry> iterator = keyAndCertStore.getCertStoreIterator(null, 
						MissingKeyAlias.ALLOWED, null, null);			
				
				List<X509Certificate> certificates = new LinkedList<>();
				
				try {
					while (iterator.hasNext()) {
						X509CertStoreEntry entry = iterator.next();
					
						certificates.add(entry.getCertificate());
					}
				}
				finally {
					// Closed in finally so the iterator is released even when reading an entry
					// throws.
					iterator.close();
				}

				// An empty result fails with a readable message instead of writing a PFX with no
				// entries.
				if (certificates.size() == 0) {
					throw new KeyStoreException(getString(R.string.export_key_no_keys));
				}

				keyAndCertificateWorkflow.getPFX(certificates, password, out);
			}
			finally {
				// The output stream is closed here whether or not building the PFX succeeded.
				IOUtils.closeQuietly(out);
			}

			out.close();
			file.close();
		}
		catch (FileNotFoundException e) {
			logger.warn("File not found", e);
			// Unlike exportKey, a missing target is wrapped in IllegalStateException here.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			logger.error("Error loading file", e);
			throw new IllegalStateException(e);
		}
		finally {
			// The descriptor is closed on every path, including failures while opening the stream.
			IOUtils.closeQuietly(file);
		}
	}
}
