/*
 * Shows the details of one stored X.509 certificate, checks its trust status in the background and
 * lets the user export it, its chain or its key, or copy a summary to the clipboard. onCreate
 * picks the certificate store and thumbprint from the launching intent, loads the entry and fills
 * the static fields at once. Each onResume starts CertificateStatusUpdateTask, which runs
 * validateCertificate inside a database transaction. That writes the shared status fields (valid,
 * certificateStatus, failureMessage, certPath, trustAnchor, keyNotAccessible) and then posts
 * UPDATE_MSG so updateView redraws the icon, failure text and issuer link through the handler. The
 * menu actions and the issuer link read the same fields, so they only reflect a check once the
 * task has set them.
 */
package com.calvoria.android.application.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvoria.android.application.CertificateStore;
import com.calvoria.android.application.R;
import com.calvoria.android.application.robo.SafeAsyncTask;
import com.j256.ormlite.misc.TransactionManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Named;

import mitm.common.security.KeyAndCertStore;
import mitm.common.security.PublicKeyInspector;
import mitm.common.security.certificate.CertificateUtils;
import mitm.common.security.certificate.X509CertificateInspector;
import mitm.common.security.certificate.validator.IsValidForSMIMEEncryption;
import mitm.common.security.certificate.validator.IsValidForSMIMESigning;
import mitm.common.security.certificate.validator.PKITrustCheckCertificateValidator;
import mitm.common.security.certificate.validator.PKITrustCheckCertificateValidatorFactory;
import mitm.common.security.certstore.X509CertStoreEntry;
import mitm.common.security.certstore.X509CertStoreExt;
import mitm.common.security.crl.CRLDistributionPointsInspector;
import mitm.common.security.digest.Digest;
import mitm.common.util.Check;
import mitm.common.util.CloseableIterator;
import mitm.common.util.CollectionUtils;
import mitm.common.util.MiscFilenameUtils;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.UnhandledException;
import org.apache.commons.lang.text.StrBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateDetailsActivity extends Hilt_CertificateDetailsActivity
{
    private static final Logger logger = LoggerFactory.getLogger(CertificateDetailsActivity.class);
    
    /**
     * Selects the extra S/MIME usage check that validateCertificate applies after a basic pass;
     * ALL adds no extra check.
     */
    public enum Mode
    {
        ALL, 
        SIGNING, 
        ENCRYPTION
    }

    /**
     * Holds the exact constant name of Mode, such as "SIGNING", because onCreate parses it with
     * Mode.valueOf.
     */
    public final static String MODE_EXTRA = "mode";

    /**
     * Message codes the handler switches on, so that background work can ask for view changes
     * without touching views itself.
     */
    private final static int UPDATE_MSG = 0;
    private final static int SHOW_PROGRESS_MSG = 1;
    private final static int HIDE_PROGRESS_MSG = 2;
    
    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell a
     * certificate export result from a chain export result.
     */
    private static final int EXPORT_CERTIFICATE_ACTIVITY_RESULT = 0;
    private static final int EXPORT_CERTIFICATE_CHAIN_ACTIVITY_RESULT = 1;

    protected TextView emailView;
    protected TextView subjectView;
    protected TextView issuerView;
    protected TextView notBeforeView;
    protected TextView notAfterView;
    protected TextView serialNumberView;
    protected TextView subjKeyIdView;
    protected TextView subjKeyIdLabelView;
    protected TextView keyUsageView;
    protected TextView keyUsageLabelView;
    protected TextView extendedKeyUsageView;
    protected TextView extendedKeyUsageLabelView;
    protected TextView isCAView;
    protected TextView isCALabelView;
    protected TextView keyLengthView;
    protected TextView keyAlgoView;
    protected TextView signatureAlgoView;
    protected TextView sha1View;
    protected TextView sha256View;
    protected TextView crlDistPointsView;
    protected TextView crlDistPointsLabelView;
    protected ImageView statusIcon;
    protected ImageView keyIcon;
    protected TextView failureView;

    /*
     * The mode determines for which usage (signing, encryption) the certificate is additionally checked
     */
    private Mode mode = Mode.ALL; 

    /**
     * Stays null when the thumbprint is not found or loading fails; onResume and most menu actions
     * check for null before using it.
     */
    private X509CertStoreEntry certificateEntry;

    /**
     * Volatile because validateCertificate writes these during the status task while the handler
     * and menu callbacks read them.
     */
    private volatile boolean valid;
    private volatile TrustAnchor trustAnchor;
    private volatile CertPath certPath;
    private volatile int certificateStatus = R.drawable.certificate_status_unknown;
    private volatile String failureMessage;
    
    /**
     * The drawable ids double as status codes: certificateStatus holds one of them, updateView
     * shows it directly and onCopyToClipboardClicked maps it back to a word.
     */
    private static final int CERTIFICATE_STATUS_VALID_ID       = R.drawable.certificate_status_valid;
    private static final int CERTIFICATE_STATUS_UNKNOWN_ID     = R.drawable.certificate_status_unknown;
    private static final int CERTIFICATE_STATUS_REVOKED_ID     = R.drawable.certificate_status_revoked;
    private static final int CERTIFICATE_STATUS_INVALID_ID     = R.drawable.certificate_status_invalid;
    private static final int CERTIFICATE_STATUS_BLACKLISTED_ID = R.drawable.certificate_status_blacklisted;
    private static final int CERTIFICATE_STATUS_WHITELISTED_ID = R.drawable.certificate_status_whitelisted;
    
    /*
     * The issuer of the currently selected certificate
     */
    private X509Certificate issuer;
    
    /*
     * The certstore in which the issuer resides
     */
    private CertificateStore issuerStore;
    
    /*
     * If true the key in the key store could not be accessed
     */
    private boolean keyNotAccessible;
    
    /**
     * The three stores getActiveCertStore picks from; they are injected, so they can be used only
     * after super.onCreate has run.
     */
    @Inject
    @Named("roots")
    protected X509CertStoreExt rootStore;

    @Inject
    @Named("temp")
    protected X509CertStoreExt tempStore;
    
    @Inject
    KeyAndCertStore certificateStore;

    @Inject
    TransactionManager transactionManager;

    @Inject
    KeyStore keyStore;
    
    /*
     * The database that the currently selected certificate comes from
     */
    private CertificateStore activeStore;
    
    /*
     * The thumbprint of the selected certificate
     */
    private String thumbprint;
    
    @Inject
    PKITrustCheckCertificateValidatorFactory certificateValidatorFactory;
    
    /**
     * Created as a field with the no-argument constructor, so it runs handleMessage on the thread
     * that builds the activity, where views may be changed.
     */
    private final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // UPDATE_MSG is posted at the end of validateCertificate once the status fields hold
            // their new values.
            if (msg.what == UPDATE_MSG) {
                updateView();
            }
            else if (msg.what == SHOW_PROGRESS_MSG) {
                setProgressBarIndeterminateVisibility(true);
            }
            else if (msg.what == HIDE_PROGRESS_MSG) {
                setProgressBarIndeterminateVisibility(false);
            }
        }
    };

    /**
     * Intent extra keys: STORE_PARAM carries a serialized CertificateStore and THUMBPRINT_PARAM
     * the thumbprint of the certificate to show; onIssuerClicked fills both when opening the
     * issuer.
     */
    public static final String STORE_PARAM = "store";
    public static final String THUMBPRINT_PARAM = "thumbprint";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The indeterminate progress feature has to be requested before any content is added, so
        // this precedes super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        // The injected stores are filled during this call, so getActiveCertStore below depends on
        // it running first.
        super.onCreate(savedInstanceState);
        
        String modeStr = getIntent().getStringExtra(MODE_EXTRA);
        
        if (modeStr != null) {
            // Mode.valueOf throws IllegalArgumentException for any string that is not exactly ALL,
            // SIGNING or ENCRYPTION.
            mode = Mode.valueOf(modeStr);
        }
        
        // A missing store extra leaves activeStore null, and the switch in getActiveCertStore then
        // throws, which the catch below logs.
        activeStore = (CertificateStore) getIntent().getSerializableExtra(STORE_PARAM);
        thumbprint = getIntent().getStringExtra(THUMBPRINT_PARAM);
        
        setContentView(R.layout.certificate_details);
        
        statusIcon = findViewById(R.id.certificateDetailsStatusIcon);
        keyIcon = findViewById(R.id.certificateDetailsKeyIcon);
        emailView = findViewById(R.id.certificateDetailsEmail);
        subjectView = findViewById(R.id.certificateDetailsSubject);
        issuerView = findViewById(R.id.certificateDetailsIssuer);
        notBeforeView = findViewById(R.id.certificateDetailsNotBefore);
        notAfterView = findViewById(R.id.certificateDetailsNotAfter);
        serialNumberView = findViewById(R.id.certificateDetailsSerialNumber);
        subjKeyIdView = findViewById(R.id.certificateDetailsSubjKeyId);
        subjKeyIdLabelView = findViewById(R.id.certificateDetailsSubjKeyIdLabel);
        keyUsageView = findViewById(R.id.certificateDetailsKeyUsage);
        keyUsageLabelView = findViewById(R.id.certificateDetailsKeyUsageLabel);
        extendedKeyUsageView = findViewById(R.id.certificateDetailsExtendedKeyUsage);
        extendedKeyUsageLabelView = findViewById(R.id.certificateDetailsExtendedKeyUsageLabel);
        isCAView = findViewById(R.id.certificateDetailsIsCA);
        isCALabelView = findViewById(R.id.certificateDetailsIsCALabel);
        keyLengthView = findViewById(R.id.certificateDetailsKeyLength);
        keyAlgoView = findViewById(R.id.certificateDetailsKeyAlgo);
        signatureAlgoView = findViewById(R.id.certificateDetailsSignatureAlgo);
        sha1View = findViewById(R.id.certificateDetailsSHA1);
        sha256View = findViewById(R.id.certificateDetailsSHA256);
        crlDistPointsView = findViewById(R.id.certificateDetailsCRLDistPoints);
        crlDistPointsLabelView = findViewById(R.id.certificateDetailsCRLDistPointsLabel);
        failureView = findViewById(R.id.certificateDetailsFailureMessage);

        try {
            // Every failure while loading or inspecting the entry lands in the catch below,
            // leaving the screen with the layout defaults for fields not yet filled.
            certificateEntry = getActiveCertStore().getByThumbprint(thumbprint);
            
            if (certificateEntry != null) {
                // Starts with the unknown status icon; the real status only arrives after the task
                // started in onResume.
                statusIcon.setImageResource(certificateStatus);

                // The key icon shows only when the entry has a key alias; updateView may later
                // swap it for a broken key image.
                keyIcon.setVisibility(StringUtils.isNotEmpty(certificateEntry.getKeyAlias()) ? View.VISIBLE : View.GONE);
                
                // One inspector is shared by the init methods that need parsed extensions; the
                // others read the certificate directly.
                X509CertificateInspector inspector = new X509CertificateInspector(certificateEntry.getCertificate());
        
                initEmail(inspector);
                initSubject(inspector);
                initIssuer(inspector);
                initNotBefore(certificateEntry.getCertificate());
                initNotAfter(certificateEntry.getCertificate());
                initSerialNumber(inspector);
                initSubjKeyId(inspector);
                initKeyUsage(inspector);
                initExtendedKeyUsage(inspector);
                initIsCA(inspector);
                initKeyLength(certificateEntry.getCertificate());
                initKeyAlgo(certificateEntry.getCertificate());
                initSignatureAlgo(certificateEntry.getCertificate());
                initSHA1(inspector);
                initSHA256(inspector);
                initCRLDistPoints(inspector);

                // Setting a click listener makes a view clickable, so the setClickable(false) that
                // follows must come after it; updateView turns clicking back on once an issuer is
                // known.
                issuerView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        onIssuerClicked();
                    }
                }); 

                /*
                 * Only clickable if the issuer can be found
                 */
                issuerView.setClickable(false);
            }
        }
        catch(Exception e) {
            // On failure certificateEntry may be null or partly shown; onResume then starts no
            // status task.
            logger.error("Error inspecting certificate", e);
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();

        /*
         * The certificate status might have changed (f.e. newer CRL), update status
         */
        if (certificateEntry != null) {
            // Runs again on each resume, so a status that changed while the activity was in the
            // background is picked up.
            CertificateStatusUpdateTask task = new CertificateStatusUpdateTask();
            task.execute();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.certificate_details_menu, menu);

        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // certPath stays null until the status task has run and found a path, and in the ROOT
        // store it is never set, so chain export stays disabled there.
        MenuItem exportChain = menu.findItem(R.id.certificate_details_menu_export_chain);
        MenuItem exportKey = menu.findItem(R.id.certificate_details_menu_export_key);

        /*
         * Can only be exported if a certificate chain is found
         */
        exportChain.setEnabled(certPath != null);

        // Key export needs an entry with a non-empty key alias, the same rule that shows the key
        // icon.
        exportKey.setEnabled(certificateEntry != null && StringUtils.isNotEmpty(certificateEntry.getKeyAlias()));
        
        return(true);
    }    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        final int id = item.getItemId();

        // Each handled item returns true to consume the event; any other item falls through to the
        // superclass.
        if (id == R.id.certificate_details_menu_export) {
            onExportCertificateClicked();
            return(true);
        }
        else if (id == R.id.certificate_details_menu_export_key) {
            onExportKeyClicked();
            return(true);
        }
        else if (id == R.id.certificate_details_menu_export_chain) {
            onExportCertificateChainClicked();
            return(true);
        }
        else if (id == R.id.certificate_details_menu_copy_to_clipboard) {
            onCopyToClipboardClicked();
            return(true);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent fileResultIntent)
    {
        super.onActivityResult(requestCode, resultCode, fileResultIntent);
        
        // The result code is not looked at; both export methods instead return early when the
        // returned intent is null.
        switch (requestCode) 
        {
        case EXPORT_CERTIFICATE_ACTIVITY_RESULT: {
            exportCertificate(fileResultIntent);
            break;
        }
        case EXPORT_CERTIFICATE_CHAIN_ACTIVITY_RESULT: {
            exportCertificateChain(fileResultIntent);
            break;
        }
        }        
    }    
    
    private void onExportCertificateClicked()
    {
        if (certificateEntry == null) {
            return;
        }
    
        // Builds a file name from the friendly subject with illegal file name characters replaced
        // by '_'; an empty subject falls back to "certificate", giving "certificate.cer".
        String subject = MiscFilenameUtils.replaceIllegalFilenameChars(X509CertificateInspector.getSubjectFriendly(
                certificateEntry.getCertificate()), '_');
        
        if (StringUtils.isEmpty(subject)) {
            subject = "certificate";
        }
    
        String lastFileName = subject + ".cer";

        // ACTION_CREATE_DOCUMENT lets the user pick where to save; the chosen location comes back
        // in onActivityResult under EXPORT_CERTIFICATE_ACTIVITY_RESULT.
        final Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/cer"); 
        intent.putExtra(Intent.EXTRA_TITLE, lastFileName);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, lastFileName);

        startActivityForResult(intent, EXPORT_CERTIFICATE_ACTIVITY_RESULT);
    }
    
    private void exportCertificate(Intent fileResultIntent)
    {
        // A null intent comes back, for example, when the user leaves the document picker without
        // choosing a file; nothing is written then.
        if (fileResultIntent == null) {
            logger.error("fileResultIntent is null");
            return;
        }

        Uri uri = fileResultIntent.getData();
        
        // The descriptor is opened in write mode; try-with-resources closes the stream first and
        // then the descriptor.
        try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "w");
            FileOutputStream stream = new FileOutputStream(pfd.getFileDescriptor())) {
            // getEncoded returns the DER encoding, so the file holds the binary certificate rather
            // than PEM text.
            IOUtils.write(certificateEntry.getCertificate().getEncoded(), stream);
        }
        catch (FileNotFoundException e) {
            logger.error("File not found", e);
            Toast.makeText(this, getString(R.string.general_error, e.getMessage()), Toast.LENGTH_LONG).show();
        } 
        catch (IOException e) {
            logger.error("Error reading file", e);
            Toast.makeText(this, getString(R.string.general_error, e.getMessage()), Toast.LENGTH_LONG).show();
        } 
        catch (CertificateEncodingException e) {
            // Wraps the checked encoding error in an unchecked exception, so it is not turned into
            // a toast like the I/O errors.
            throw new UnhandledException(e);
        }
    }    
    
    private void onExportKeyClicked() 
    {
        if (certificateEntry == null) {
            return;
        }

        // Key export happens in ExportKeyActivity; only the entry's thumbprint is passed, under
        // the "thumbprint" key.
        Intent exportKeyIntent = new Intent(this, ExportKeyActivity.class);

        exportKeyIntent.putExtra("thumbprint", certificateEntry.getThumbprint());

        startActivity(exportKeyIntent);
    }
    
    private void onExportCertificateChainClicked()
    {
        // certPath is null until the status task finds a chain; the menu item is disabled in that
        // case too.
        if (certPath == null) {
            return;
        }

        // Same naming rule as the single certificate export, but with a .p7b suffix and the chain
        // request code.
        String subject = MiscFilenameUtils.replaceIllegalFilenameChars(X509CertificateInspector.getSubjectFriendly(
                certificateEntry.getCertificate()), '_');
        
        if (StringUtils.isEmpty(subject)) {
            subject = "certificate";
        }
    
        String lastFileName = subject + ".p7b";

        final Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/p7b"); 
        intent.putExtra(Intent.EXTRA_TITLE, lastFileName);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, lastFileName);

        startActivityForResult(intent, EXPORT_CERTIFICATE_CHAIN_ACTIVITY_RESULT);
    }

    private void onCopyToClipboardClicked()
    {
        // The system service is cast to the text ClipboardManager, whose setText stores plain
        // text.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard == null) {
            // Should actually not happen
            return;
        }
        
        if (certificateEntry == null) {
            return;
        }

        X509Certificate certificate = certificateEntry.getCertificate();

        StrBuilder buf = new StrBuilder();
        
        // The clipboard text is the certificate's toString dump followed by lines for thumbprint,
        // an optional failure and the status word.
        buf.append(certificate.toString()).appendNewLine();
        // Uses the thumbprint taken from the launching intent, which was also the lookup key for
        // the entry.
        buf.append("Thumbprint: ").append(thumbprint).appendNewLine();
        
        // Before the status task has run, valid is false and failureMessage is null, so the line
        // reads "Failure: null".
        if (!valid) {
            buf.append("Failure: ").append(failureMessage).appendNewLine();
        }
        
        buf.append("Status: ");
        
        // Maps the drawable id back to a word; for example a certificate blacklisted by the
        // validator gives "Status: blacklisted".
        if (certificateStatus == CERTIFICATE_STATUS_REVOKED_ID) {
            buf.append("revoked");
        }
        else if (certificateStatus == CERTIFICATE_STATUS_INVALID_ID) {
            buf.append("invalid");
        }
        else if (certificateStatus == CERTIFICATE_STATUS_VALID_ID) {
            buf.append("valid");
        }         
        else if (certificateStatus == CERTIFICATE_STATUS_UNKNOWN_ID) {
            buf.append("unknown");
        }         
        else if (certificateStatus == CERTIFICATE_STATUS_BLACKLISTED_ID) {
            buf.append("blacklisted");
        }         
        else if (certificateStatus == CERTIFICATE_STATUS_WHITELISTED_ID) {
            buf.append("whitelisted");
        }       
        
        buf.appendNewLine();
        
        clipboard.setText(buf.toString());        
    }
    
    private void exportCertificateChain(Intent fileResultIntent)
    {
        if (fileResultIntent == null) {
            return;
        }

        Uri uri = fileResultIntent.getData();
        
        try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "w");
            FileOutputStream stream = new FileOutputStream(pfd.getFileDescriptor())) {
            // When certPath came from findIssuer it holds only the issuer, so the written file
            // then contains that one certificate and not the certificate being viewed.
            List<? extends Certificate> certificates = certPath.getCertificates();
            
            if (logger.isDebugEnabled()) {
                logger.debug("Certificate chain " + certificates);
            }
            
            // CertificateUtils.writeCertificates encodes the whole list to the stream; encoding
            // errors are rethrown unchecked below while I/O errors show a toast.
            CertificateUtils.writeCertificates(certificates, stream);
        }
        catch (FileNotFoundException e) {
            logger.warn("File not found", e);
            Toast.makeText(this, getString(R.string.general_error, e.getMessage()), Toast.LENGTH_LONG).show();
        } 
        catch (IOException e) {
            logger.error("Error loading file", e);
            Toast.makeText(this, getString(R.string.general_error, e.getMessage()), Toast.LENGTH_LONG).show();
        } 
        catch (CertificateEncodingException e) {
            throw new UnhandledException(e);
        }
    }
    
    private void onIssuerClicked()
    {
        // issuer and issuerStore are only set by updateView when a path was found, so clicks
        // before that or without a path do nothing.
        if (issuer == null || issuerStore == null) {
            return;
        }
        
        try {
            // Opens another instance of this activity for the issuer, identified by the store
            // updateView chose and a thumbprint computed from the issuer certificate.
            Intent openDetailsIntent = new Intent(this, CertificateDetailsActivity.class);

            openDetailsIntent.putExtra(CertificateDetailsActivity.STORE_PARAM, issuerStore);
            openDetailsIntent.putExtra(CertificateDetailsActivity.THUMBPRINT_PARAM, X509CertificateInspector.getThumbprint(issuer));

            startActivity(openDetailsIntent);
        } 
        catch(Exception e) {
            logger.error("Error opening certificate details");
        }
    }
    
    private void initEmail(X509CertificateInspector inspector)
    {
        // Joins all email addresses with " ,", so two addresses a and b read "a ,b"; no addresses
        // hide the email view.
        String emailAddresses = StringUtils.join(inspector.getEmail(), " ,");
        
        if (StringUtils.isNotEmpty(emailAddresses)) {
            emailView.setText(emailAddresses);
        }
        else {
            emailView.setVisibility(View.GONE);            
        }
    }
    
    private void initSubject(X509CertificateInspector inspector)
    {
        subjectView.setText(inspector.getSubjectFriendly());
    }
    
    private void initIssuer(X509CertificateInspector inspector)
    {
        issuerView.setText(inspector.getIssuerFriendly());
    }
    
    private void initNotBefore(X509Certificate certificate)
    {
        // Shows the start of the validity period in the device locale.
        notBeforeView.setText(certificate.getNotBefore().toLocaleString());
    }
    
    private void initNotAfter(X509Certificate certificate)
    {
        notAfterView.setText(certificate.getNotAfter().toLocaleString());        
    }
    
    private void initSerialNumber(X509CertificateInspector inspector)
    {
        // The serial number is shown in hex as produced by the inspector.
        serialNumberView.setText(inspector.getSerialNumberHex());        
    }
    
    private void initSubjKeyId(X509CertificateInspector inspector)
    {
        String subjKeyId;
        
        try {
            // A parse failure shows the error string, which is not empty, so the row stays
            // visible; an empty identifier hides both value and label.
            subjKeyId = inspector.getSubjectKeyIdentifierHex();
        }
        catch (IOException e) {
            logger.error("Error getting subject key identifier", e);
            
            subjKeyId = getString(R.string.error);
        }
        
        if (StringUtils.isNotEmpty(subjKeyId)) {
            subjKeyIdView.setText(subjKeyId);
        }
        else {
            subjKeyIdView.setVisibility(View.GONE);            
            subjKeyIdLabelView.setVisibility(View.GONE);
        }
    }
    
    private void initKeyUsage(X509CertificateInspector inspector)
    {
        // Key usage flags are joined with " ,"; a certificate without them hides the value and its
        // label.
        String keyUsage = StringUtils.join(inspector.getKeyUsage(), " ,");
        
        if (StringUtils.isNotEmpty(keyUsage)) {
            keyUsageView.setText(keyUsage);
        }
        else {
            keyUsageView.setVisibility(View.GONE);            
            keyUsageLabelView.setVisibility(View.GONE);
        }
    }
    
    private void initExtendedKeyUsage(X509CertificateInspector inspector)
    {
        String extendedKeyUsage; 
        
        try {
            // Extended key usages are joined like the key usages; a parsing error shows the error
            // string instead of hiding the row.
            extendedKeyUsage = StringUtils.join(inspector.getExtendedKeyUsage(), " ,");
        }
        catch (CertificateParsingException e) 
        {
            logger.error("Error getting extended key usage", e);
            
            extendedKeyUsage = getString(R.string.error);
        }
        
        if (StringUtils.isNotEmpty(extendedKeyUsage)) {
            extendedKeyUsageView.setText(extendedKeyUsage);
        }
        else {
            extendedKeyUsageView.setVisibility(View.GONE);            
            extendedKeyUsageLabelView.setVisibility(View.GONE);
        }
    }

    
    private void initIsCA(X509CertificateInspector inspector)
    {
        String isCA; 
        
        try {
            // Maps false to null, so only CA certificates show the row, with the text "true"; an
            // error shows the error string.
            isCA = inspector.isCA() ? "true" : null;
        }
        catch (IOException e) 
        {
            logger.error("Error getting isCA", e);
            
            isCA = getString(R.string.error);
        }
        
        if (StringUtils.isNotEmpty(isCA)) {
            isCAView.setText(isCA);
        }
        else {
            isCAView.setVisibility(View.GONE);            
            isCALabelView.setVisibility(View.GONE);
        }
    }
    
    private void initKeyLength(X509Certificate certificate)
    {
        // The key length is read from the public key by PublicKeyInspector and shown as a decimal
        // number.
        keyLengthView.setText(Integer.toString(PublicKeyInspector.getKeyLength(certificate.getPublicKey())));
    }
    
    private void initKeyAlgo(X509Certificate certificate)
    {
        keyAlgoView.setText(PublicKeyInspector.getFriendlyAlgorithm(certificate.getPublicKey()));        
    }
    
    private void initSignatureAlgo(X509Certificate certificate)
    {
        signatureAlgoView.setText(certificate.getSigAlgName());        
    }
    
    private void initSHA1(X509CertificateInspector inspector)
    {
        try {
            // Thumbprints are computed with the named digest; any failure is logged and the error
            // string is shown in place of the value.
            sha1View.setText(inspector.getThumbprint(Digest.SHA1));
        }
        catch (Exception e) {
            logger.error("Error getting SHA1", e);
            
            sha1View.setText(getString(R.string.error));
        }
    }
    
    private void initSHA256(X509CertificateInspector inspector)
    {
        try {
            sha256View.setText(inspector.getThumbprint(Digest.SHA256));
        }
        catch (Exception e) {
            logger.error("Error getting SHA256", e);
            sha256View.setText(getString(R.string.error));
        }
    }
    
    private void initCRLDistPoints(X509CertificateInspector inspector)
    {
        String crlDP = null;
        
        try {
            // Only URI distribution point names are joined; a certificate without them hides the
            // value and label, and any exception shows the error string.
            crlDP = StringUtils.join(CRLDistributionPointsInspector.getURIDistributionPointNames(
                    inspector.getCRLDistibutionPoints()), " ,");
        }
        catch (Exception e) {
            logger.error("Error getting CRL dist. points", e);
            crlDP = getString(R.string.error);
        }
        
        if (StringUtils.isNotEmpty(crlDP)) {
            crlDistPointsView.setText(crlDP);
        }
        else {
            crlDistPointsView.setVisibility(View.GONE);            
            crlDistPointsLabelView.setVisibility(View.GONE);
        }
    }
    
    private X509CertStoreExt getActiveCertStore() 
    {
        X509CertStoreExt certStore;
        
        // Maps the store enum to one of the injected stores; a value not handled here yields null
        // and is turned into an IllegalArgumentException below.
        switch(activeStore)
        {
        case ROOT : 
            certStore = rootStore;
            break;
            
        case CERTIFICATE: 
            certStore = certificateStore;
            break;
            
        case TEMP:
            certStore = tempStore;
            break;

        default:
            certStore = null;
        }
        
        if (certStore == null) {
            throw new IllegalArgumentException("Unknown activeStore: " + activeStore);
        }

        return certStore;
    }
    
    private void updateView()
    {
        // Runs on the handler's thread after validateCertificate has filled the status fields, so
        // it only reads them.
        statusIcon.setImageResource(certificateStatus);
        statusIcon.setVisibility(View.VISIBLE);

        // The failure text shows only when the last check failed; a valid result hides any earlier
        // message.
        if (!valid) {
            failureView.setText(failureMessage);
            failureView.setVisibility(View.VISIBLE);
        }
        else {
            failureView.setVisibility(View.GONE);
        }

        /*
         * The issuer is only made clickable for certificates from the certificate store
         */
        if (activeStore == CertificateStore.CERTIFICATE && certPath != null)
        {
            // Issuer lookup only runs for the CERTIFICATE store because the link always opens the
            // issuer with issuerStore set to ROOT or CERTIFICATE.
            List<? extends Certificate> certificates = certPath.getCertificates();
            
            if (CollectionUtils.isNotEmpty(certificates))
            {
                /*
                 * The first certificate in the path is the certificate itself so the second 
                 * certificate in the certificate path is the issuer.
                 */
                if (CollectionUtils.getSize(certificates) == 1) {
                    /*
                     * Single certificate found. If there is a trust anchor, the trust anchor
                     * is the issuer
                     */
                    if (trustAnchor != null) {
                        issuer = trustAnchor.getTrustedCert();
                        issuerStore = CertificateStore.ROOT;
                    }
                    else {
                        // A path built by findIssuer holds only the issuer, so its single entry is
                        // taken as the issuer and opened from the CERTIFICATE store.
                        issuer = (X509Certificate) certificates.get(0);
                        issuerStore = CertificateStore.CERTIFICATE;
                    }
                }
                else {
                    // In a longer path the entry at index 1 is taken as the issuer, for example
                    // the intermediate in a path of certificate, intermediate, root.
                    issuer = (X509Certificate) certificates.get(1);     
                    issuerStore = CertificateStore.CERTIFICATE;
                }
            }

            if (issuer != null) {
                // The link is enabled only now, and the underline marks the issuer text as
                // clickable.
                issuerView.setClickable(true);

                SpannableString content = new SpannableString(issuerView.getText());
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                issuerView.setText(content);
            }
        }
        
        if (keyNotAccessible) {
            // Set by validateCertificate when the entry has a key alias that the key store does
            // not report as a key entry.
            keyIcon.setImageResource(R.drawable.broken_key);
            keyIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tries to find the issuer in the local key store and returns a cert path containing the issuer when found
     */
    private CertPath findIssuer(X509Certificate certificate)
    {
        try {
            // Candidates are the certificates whose subject equals this certificate's issuer name;
            // the first one whose public key verifies the signature is returned.
            X509CertSelector selector = new X509CertSelector();
            
            selector.setSubject(certificate.getIssuerX500Principal());
            
            CloseableIterator<X509Certificate> it = certificateStore.getCertificateIterator(selector);
            
            try {
                while (it.hasNext()) {
                    X509Certificate possibleIssuer = it.next();
                
                    // A self-signed certificate matches its own issuer name, so it is skipped to
                    // avoid returning the certificate as its own issuer.
                    if (certificate.equals(possibleIssuer)) {                     
                        /*
                         * Could be self signed
                         */
                        continue;
                    }

                    try {
                        /*
                         * If the issuer is found, this will be a non exception 
                         */
                        certificate.verify(possibleIssuer.getPublicKey());

                        /*
                         * The returned path only contains the issuer
                         */
                        return new SingleCertificateCertPath(possibleIssuer);
                    }
                    catch(Exception e) { //NOPMD
                        /*
                         * The certificate did not have the correct issuer. Continue searching.
                         */
                    }
                }
            }
            finally {
                // The store iterator is closed in every case, including the early return of a
                // found issuer.
                it.close();
            }
        }
        catch(Exception e) {
            logger.error("Error finding issuer", e);
        }

        // Null means no candidate verified the signature or the search failed; the chain stays
        // unavailable then.
        return null;
    }

    private void validateCertificate()
    {
        // Starts from a failed result, so a CertificateException thrown before any later
        // assignment leaves the status invalid with "Unknown failure".
        valid = false;
        failureMessage = "Unknown failure";
        certificateStatus = CERTIFICATE_STATUS_INVALID_ID;

        try {
            X509Certificate certificate = certificateEntry.getCertificate();

            if (activeStore != CertificateStore.ROOT)
            {
                // Certificates outside the ROOT store get a full trust check; the factory is given
                // null options.
                PKITrustCheckCertificateValidator validator = certificateValidatorFactory.createValidator(/*options*/ null);
        
                if (validator.isValid(certificate)) {
                    certificateStatus = CERTIFICATE_STATUS_VALID_ID;
                    valid = true;
                }
                else {
                    // A failed check shows as revoked only when the validator reports revocation;
                    // every other failure shows as invalid with the validator's message.
                    certificateStatus = validator.isRevoked() ? 
                            CERTIFICATE_STATUS_REVOKED_ID : CERTIFICATE_STATUS_INVALID_ID;

                    failureMessage = validator.getFailureMessage();
                }
                
                // If a cert is black listed or white listed this should be reflected in the status
                
                if (certificateStatus != CERTIFICATE_STATUS_REVOKED_ID) {
                    // Listing overrides valid and invalid but not revoked; for example a
                    // blacklisted, non-revoked certificate shows the blacklisted icon even if the
                    // trust check passed.
                    if (validator.isBlackListed()) {
                        certificateStatus = CERTIFICATE_STATUS_BLACKLISTED_ID;
                    }
                    else if (validator.isWhiteListed()) {
                        certificateStatus = CERTIFICATE_STATUS_WHITELISTED_ID;
                    }
                }

                // Path and anchor are kept even after a failed check, so the chain may still be
                // exported and the issuer opened.
                certPath = validator.getCertPath();
                trustAnchor = validator.getTrustAnchor();

                // Only when the validator produced no path is a direct issuer search done, giving
                // a path that holds just the issuer.
                if (!valid && certPath == null) {
                    /*
                     * If the cert is not valid and the cert path is null, we need to try to
                     * find the certificate path.
                     */
                    certPath = findIssuer(certificate);
                }
            }
            else {
                /*
                 * Just check if the cert has not expired
                 */
                if (!X509CertificateInspector.isExpired(certificate)) {
                    // Root store entries are only checked for expiry, so certPath and trustAnchor
                    // stay as they were.
                    valid = true;
                    certificateStatus = CERTIFICATE_STATUS_VALID_ID;
                }
                else {
                    certificateStatus = CERTIFICATE_STATUS_INVALID_ID;
                    failureMessage = getString(R.string.certificate_details_expired);
                }                    
            }
            
            // The usage check runs only after a basic pass, and a failed usage check resets the
            // status to invalid with its own message.
            if (valid) {
                if (mode == Mode.SIGNING) {
                    valid = new IsValidForSMIMESigning().isValid(certificate);
                    
                    if (!valid) {
                        certificateStatus = CERTIFICATE_STATUS_INVALID_ID;
                        failureMessage = getString(R.string.certificate_details_not_valid_for_signing);
                    }
                }
                else if (mode == Mode.ENCRYPTION) {
                    valid = new IsValidForSMIMEEncryption().isValid(certificate);
                    
                    if (!valid) {
                        certificateStatus = CERTIFICATE_STATUS_INVALID_ID;
                        failureMessage = getString(R.string.certificate_details_not_valid_for_encryption);
                    }
                }
            }

            if (StringUtils.isNotEmpty(certificateEntry.getKeyAlias()))
            {
                // Assumed broken until the key store confirms a key entry under the alias; an
                // exception from the key store keeps it broken.
                keyNotAccessible = true;

                try {
                    if (keyStore.isKeyEntry(certificateEntry.getKeyAlias())) {
                        keyNotAccessible = false;
                    }
                    else {
                        logger.warn("key with alias {} is not accessible", certificateEntry.getKeyAlias());
                    }
                }
                catch(Exception e) {
                    logger.error("Error executing KeyStore#isKeyEntry", e);
                }
            }
        }
        catch (CertificateException e) {
            logger.error("Error getting certificate status.", e);
        }
        
        // Reached after success or a CertificateException; any other exception skips this and goes
        // to the task's onException, so the view is not updated then.
        Message.obtain(handler, UPDATE_MSG).sendToTarget();
    }
    
    private void showProgress(boolean show) {
        // Posts through the handler so the progress indicator changes on the handler's thread even
        // when called from the task.
        Message.obtain(handler, show ? SHOW_PROGRESS_MSG : HIDE_PROGRESS_MSG).sendToTarget();                            
    }

    /**
     * Wraps validateCertificate with the progress indicator; onFinally hides it whether the check
     * succeeded or threw.
     */
    private class CertificateStatusUpdateTask extends SafeAsyncTask<Void>
    {
        @Override
        public Void call() throws Exception
        {
            showProgress(true);
            
            // The validation runs inside a database transaction from the injected
            // TransactionManager.
            transactionManager.callInTransaction(new Callable<Void>() 
            {
                @Override
                public Void call() throws Exception 
                {
                    validateCertificate();
                    
                    return null;
                }            
            });
            
            return null;
        }
        
        @Override
        protected void onException(Exception e) 
        {
            // Exceptions not caught inside validateCertificate end here and are only logged; no
            // UPDATE_MSG is posted for them.
            logger.error("Error getting certificate status", e);
        }        
        
        @Override
        protected void onFinally()
        {
            showProgress(false);
        }
    }

    /**
     * A path of exactly one certificate, used by findIssuer to carry the issuer it found; its type
     * is "X509" and its only encoding name is "RAW".
     */
    static private class SingleCertificateCertPath extends CertPath
    {
        private final X509Certificate certificate;
        
        SingleCertificateCertPath(X509Certificate certificate)
        {
            super("X509");
            
            // Rejects a null certificate so that getCertificates and getEncoded always have a
            // value to return.
            Check.notNull(certificate, "certificate");
            
            this.certificate = certificate;
        }
        
        @Override
        public List<? extends Certificate> getCertificates() {
            // Returns an immutable one-element list, which updateView treats as holding the
            // issuer.
            return Collections.singletonList(certificate);
        }

        @Override
        public byte[] getEncoded() throws CertificateEncodingException {
            // The encoding is the single certificate's own DER encoding, not a PKCS#7 or PkiPath
            // structure.
            return certificate.getEncoded();
        }

        /**
         * Any requested encoding name gets the same bytes as getEncoded().
         */
        @Override
        public byte[] getEncoded(String encoding) throws CertificateEncodingException {
            /*
             * NOTE: as we only support one type of encoding we can ignore the encoding type.
             */
            return certificate.getEncoded();
        }

        @Override
        public Iterator<String> getEncodings() {
            // Names "RAW" as the only supported encoding, matching the bytes returned by both
            // getEncoded methods.
            return Collections.singleton("RAW").iterator();
        }
    }
}
