/*
 * Displays a single certificate delivered as an intent's data URI and lets the user import it
 * through the key and certificate workflow, optionally adding a whitelisted entry to ctl. onCreate
 * parses the first certificate from the stream. If a second one follows, it forwards the intent to
 * ImportCertificatesActivity. Otherwise it stores the certificate in the certificate field and
 * fills the email, subject, SHA-256 and whitelist views. The import and details buttons both read
 * that field, and after an import attempt a message box is started for a result whose return
 * closes this activity.
 */
package com.calvoria.android.application.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.calvoria.android.application.CertificateStore;
import com.calvoria.android.application.R;
import com.calvoria.android.application.settings.SystemSettings;
import com.calvoria.android.common.util.ContentResolverUtils;
import com.calvoria.android.common.workflow.CertificateWorkflow;
import com.calvoria.android.common.workflow.CertificateWorkflowImpl;
import com.calvoria.android.common.workflow.KeyAndCertificateWorkflow;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.inject.Inject;
import javax.inject.Named;

import mitm.common.security.SecurityFactory;
import mitm.common.security.SecurityFactoryFactory;
import mitm.common.security.certificate.X509CertificateInspector;
import mitm.common.security.certstore.X509CertStoreExt;
import mitm.common.security.ctl.CTL;
import mitm.common.security.ctl.CTLEntry;
import mitm.common.security.ctl.CTLEntryStatus;
import mitm.common.security.digest.Digest;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportCertificateActivity extends Hilt_ImportCertificateActivity
{
	private static final Logger logger = LoggerFactory.getLogger(ImportCertificateActivity.class);
	
    /* 
     * Request code used when showing the SimpleMessageBoxActivity.
     */
    private static final int MESSAGE_BOX_RESULT_CODE = 0;	
	
	protected TextView emailView;
	protected TextView subjectView;
	protected Button detailsButton;
	protected TextView sha256View;
	protected Button importButton;
	protected CheckBox whitelistCheckBox;
	
	/**
	 * Store bound under the "temp" qualifier; onDetailsClicked empties it and adds only this
	 * certificate, so the details screen opened with CertificateStore.TEMP finds exactly this
	 * certificate there.
	 */
	@Inject
	protected @Named("temp") X509CertStoreExt tempStore;
	
	/**
	 * Set in onCreate only after the stream is confirmed to hold exactly one X.509 certificate;
	 * onImportClicked and onDetailsClicked both read it.
	 */
	private X509Certificate certificate;

	@Inject
	KeyAndCertificateWorkflow certificatesWorkflow;
	
	/**
	 * Entries are looked up by certificate thumbprint; read to set up the whitelist checkbox and
	 * written by onImportClicked.
	 */
	@Inject
	CTL ctl;
	
	@Inject
	ContentResolver contentResolver;
	
	/**
	 * Gives the starting checked state of the whitelist checkbox when no ctl entry exists yet.
	 */
	@Inject
	SystemSettings systemSettings;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState);
         
        setContentView(R.layout.import_certificate);        

        emailView = findViewById(R.id.importCertificateEmail);
        subjectView = findViewById(R.id.importCertificateSubject);
        sha256View = findViewById(R.id.importCertificateSHA256);
        detailsButton = findViewById(R.id.importCertificateDetailsButton);
        whitelistCheckBox = findViewById(R.id.importCertificateWhitelist);
        importButton = findViewById(R.id.importCertificateButton);
                
        importButton.setOnClickListener(new View.OnClickListener() {
	        @Override	
			public void onClick(View v) 
			{
	        	onImportClicked();
			} 
		});

        detailsButton.setOnClickListener(new View.OnClickListener() {
	        @Override	
			public void onClick(View v) 
			{
	        	 onDetailsClicked();
			} 
		});
        
        Intent intent = getIntent();
		
		// Without a data URI there is nothing to show, so a toast appears and the activity
		// finishes before any view is filled.
		if (intent == null || intent.getData() == null) {
            notifyUserAndFinish(R.string.import_certificate_no_certs);
            return;
        }
		
		try {
            Uri certificateUri = intent.getData();
            if (certificateUri != null) {
                // Buffered (it can be marked), so that the provider reads one certificate at a time
                // instead of the whole stream.
                try (InputStream certificateStream = new BufferedInputStream(
                        ContentResolverUtils.waitForOpenInputStream(contentResolver, certificateUri))) {
                    SecurityFactory securityFactory = SecurityFactoryFactory.getSecurityFactory();

                    CertificateFactory certificateFactory = securityFactory.createCertificateFactory("X.509");

                    // Only the first certificate is parsed here; the stream is left just after it
                    // for the second read below.
                    Certificate certificate = certificateFactory.generateCertificate(certificateStream);

                    // A certificate of any other type is reported the same way as a stream with no
                    // certificates.
                    if (!(certificate instanceof X509Certificate)) {
                        notifyUserAndFinish(R.string.import_certificate_no_certs);
                        return;
                    }

                    Certificate next = null;

                    // Read again from the same stream to check whether it holds more than one
                    // certificate. At the end of the stream the provider throws instead of returning null.
                    try {
                        next = certificateFactory.generateCertificate(certificateStream);
                    }
                    catch (CertificateException e) {
                        logger.debug("No second certificate.", e);
                    }

                    if (next != null) {
                        // more than one certificate in the stream, use the ImportCertificatesActivity
                        Intent importCertificates = new Intent(intent);
                        importCertificates.setClass(this, ImportCertificatesActivity.class);
                        startActivity(importCertificates);
                        finish();
                        return;
                    }

                    this.certificate = (X509Certificate) certificate;

                    X509CertificateInspector inspector = new X509CertificateInspector(this.certificate);

                    // initSHA256 and initWhitelistCheckBox catch their own errors, but a failure
                    // in initEmail or initSubject reaches the outer catch and closes the screen.
                    initEmail(inspector);
                    initSubject(inspector);
                    initSHA256(inspector);
                    initWhitelistCheckBox(inspector);
                }
            }
        } 
		catch (Exception e) {
			// Any failure opening or parsing the stream, or in initEmail or initSubject, shows the
			// reading error and finishes.
			notifyUserAndFinish(R.string.import_certificate_error_reading_cert);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{	
		super.onActivityResult(requestCode, resultCode, data);
	
		// Whatever result code the message box returns, the screen closes, so the user leaves only
		// after seeing the import outcome.
		if (requestCode == MESSAGE_BOX_RESULT_CODE)
		{
		    finish();
		}
	}	

	private void initEmail(X509CertificateInspector certificateInspector)
	{
		String email = StringUtils.join(certificateInspector.getEmail(), " ,");

		if (StringUtils.isNotEmpty(email)) {
			emailView.setText(email);
		}
		else {
			emailView.setVisibility(View.GONE);
		}
	}

	private void initSubject(X509CertificateInspector certificateInspector)
	{
		subjectView.setText(certificateInspector.getSubjectFriendly());
	}
	
	private void initSHA256(X509CertificateInspector certificateInspector)
	{
		try {
			// A thumbprint failure puts the generic error text in the view instead of closing the
			// screen.
			String sha256Thumbprint = certificateInspector.getThumbprint(Digest.SHA256);

			sha256View.setText(sha256Thumbprint);
		} 
		catch (Exception e) {
			sha256View.setText(getString(R.string.error));
		}
	}
	
    private void initWhitelistCheckBox(X509CertificateInspector certificateInspector)
    {
        try {
            CTLEntry existingEntry = ctl.getEntry(certificateInspector.getThumbprint());

            if (existingEntry != null) {
                /*
                 * An entry already exists and its status is not known here, so the checkbox is
                 * disabled instead of allowing the entry to be edited.
                 */
                whitelistCheckBox.setChecked(false);
                whitelistCheckBox.setEnabled(false);
            } 
            else {
                // No entry yet: the checkbox stays enabled and starts from the
                // auto-whitelist-on-import setting.
                whitelistCheckBox.setChecked(systemSettings.isAutoWhiteListOnImport());
            }
        }
        catch (Exception e) {
            // Errors are only logged; the checkbox then keeps whatever state the layout gave it.
            logger.error("Error", e);
        }
    }	

	private void notifyUserAndFinish(int warningMessageId)
	{
        // Used for both missing input and read errors; the toast stays visible after the activity
        // finishes.
        Toast.makeText(this, warningMessageId, Toast.LENGTH_LONG).show();

        finish();
	}
	
	private void onImportClicked()
	{
		try {
			// The whitelist step below runs whether or not addCertificate reported an import, so a
			// certificate already in the store can still gain a whitelist entry.
			boolean imported = certificatesWorkflow.addCertificate(certificate);

			if (whitelistCheckBox.isChecked()) {
                String thumbprint = X509CertificateInspector.getThumbprint(certificate);

                CTLEntry existingEntry = ctl.getEntry(thumbprint);

                // An existing entry is never changed; a new one is created whitelisted and with
                // expired certificates not allowed.
                if (existingEntry == null) {
                    CTLEntry ctlEntry = ctl.createEntry(thumbprint);

                    ctlEntry.setStatus(CTLEntryStatus.WHITELISTED);
                    ctlEntry.setAllowExpired(false);

                    ctl.addEntry(ctlEntry);
                }
            }
			
			int resultMessageID;
			
			if (imported) {
				resultMessageID = R.string.import_certificate_imported;
			}
			else {
				resultMessageID = R.string.import_certificate_not_imported;
			}
			
	        Intent intent = SimpleMessageBoxActivity.createInfoMessageBoxIntent(
	        		this,
	        		R.string.general_note_title,
	        		resultMessageID);

			// The same request code is used on the error path, so either message box closes this
			// activity in onActivityResult.
			startActivityForResult(intent, MESSAGE_BOX_RESULT_CODE);
		} 
		catch(Exception e) {
		    logger.error("Error", e);

		    // The exception message is inserted into the error text shown to the user.
		    Intent intent = SimpleMessageBoxActivity.createWarnMessageBoxIntent(
	        		this,
	        		R.string.general_error_title,
	        		getString(R.string.import_certificate_error_importing_cert,
	        				e.getMessage()));
	        		
			startActivityForResult(intent, MESSAGE_BOX_RESULT_CODE);
		}
	}
	
	private void onDetailsClicked()
	{
		try {
			// Import the certificate in the temp store and then open the cert details activity for 
			// the temp store
			//
			tempStore.removeAllEntries();
			
			// Emptying the store first leaves it holding only this certificate after the add
			// below; no event callback is passed.
			CertificateWorkflow workflow = new CertificateWorkflowImpl(tempStore);
			
			workflow.addCertificates(Collections.singleton(certificate), null);
					
			Intent certificateDetails = new Intent(this, CertificateDetailsActivity.class);
			
	        certificateDetails.putExtra("store", CertificateStore.TEMP);
	        // The details screen locates the certificate in the temp store by this thumbprint.
	        certificateDetails.putExtra("thumbprint", 
	                X509CertificateInspector.getThumbprint(certificate));
	        certificateDetails.putExtra("mode", CertificateDetailsActivity.Mode.ALL);

	        startActivity(certificateDetails);
		} 
		catch(Exception e) {
		    // Failures are only logged and the details screen is not opened.
		    logger.error("Error", e);
		}
	}
}
