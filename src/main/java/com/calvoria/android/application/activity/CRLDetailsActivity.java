/*
 * Shows the details of one stored X509 CRL, chosen by a thumbprint extra, and checks its validity.
 * onCreate loads the CRL from crlStore and fills each field through its own Quietly setter. It
 * then starts CRLStatusUpdateTask, which runs validateCRL inside a transaction through
 * SafeAsyncTask. validateCRL writes the volatile status and failureMessage, then posts UPDATE_MSG
 * so the handler applies them. The progress indicator is also toggled only through handler
 * messages. Export asks the user for a destination document, and the result returns through
 * onActivityResult to exportCRL, which re-reads the CRL and writes its encoded bytes.
 */
package com.calvoria.android.application.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvoria.android.application.R;
import com.calvoria.android.application.robo.SafeAsyncTask;
import com.j256.ormlite.misc.TransactionManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.CRLException;
import java.security.cert.X509CRL;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import mitm.common.security.crl.CRLPathBuilderFactory;
import mitm.common.security.crl.X509CRLInspector;
import mitm.common.security.crlstore.CRLStoreException;
import mitm.common.security.crlstore.X509CRLStoreExt;
import mitm.common.util.MiscFilenameUtils;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.UnhandledException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CRLDetailsActivity extends Hilt_CRLDetailsActivity
{
    private static final Logger logger = LoggerFactory.getLogger(CRLDetailsActivity.class);
    
    /**
     * Drawable ids double as status values: status holds one of them and updateView passes it
     * straight to the icon.
     */
    private static final int CRL_STATUS_UNKNOWN_ID = R.drawable.certificate_status_unknown;
    private static final int CRL_STATUS_VALID_ID = R.drawable.certificate_status_valid;
    private static final int CRL_STATUS_INVALID_ID = R.drawable.certificate_status_invalid;

    /**
     * Message codes posted by validateCRL and showProgress and dispatched by the handler below.
     */
    private static final int UPDATE_MSG = 0;
    private static final int SHOW_PROGRESS_MSG = 1;
    private static final int HIDE_PROGRESS_MSG = 2;
    
    /**
     * Request code for the create-document request, matched again in onActivityResult.
     */
    private static final int EXPORT_CRL_ACTIVITY_RESULT = 0;
    
    /**
     * Intent extra key holding the thumbprint of the CRL to show; if no CRL has that thumbprint,
     * onCreate shows the read-error toast.
     */
    public final static String THUMBPRINT_PARAM = "thumbprint"; 
    
    /*
     * We need to use a handler to show the progress window since 
     * it's not possible to update UI elements from a background thread
     */
    private final Handler handler = new Handler()
    {
        // Runs on the thread whose looper the handler was bound to when the activity was built;
        // codes other than these three are ignored.
        @Override
        public void handleMessage(Message msg) 
        {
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
    
    @Inject
    X509CRLStoreExt crlStore;
    
    @Inject
    CRLPathBuilderFactory pathBuilderFactory;
    
    @Inject
    TransactionManager transactionManager;
    
    protected ImageView statusIcon;
    protected TextView failureMessageView;
    protected TextView issuerView;
    protected TextView thisUpdateView;
    protected TextView nextUpdateView;
    protected TextView crlNumberView;
    protected TextView thumbprintView;
    
    /**
     * Read once in onCreate; export looks the CRL up again by this value instead of keeping the
     * CRL object.
     */
    private String thumbprint; 
    
    /**
     * Volatile because validateCRL writes it from the task while updateView reads it; the unknown
     * icon stays until validation reports.
     */
    private volatile int status = CRL_STATUS_UNKNOWN_ID;
    private volatile String failureMessage;
    
    /**
     * call shows progress and validates; onException only logs; onFinally hides the progress
     * indicator.
     */
    private class CRLStatusUpdateTask extends SafeAsyncTask<Void>
    {
        private final X509CRL crl;
        
        public CRLStatusUpdateTask(X509CRL crl) {
            this.crl = crl;
        }
        
        @Override
        public Void call() 
                throws Exception 
        {
            showProgress(true);
            
            // The callable's null return is discarded. Because validateCRL catches its own
            // exceptions, a failed path never reaches onException; only errors from the
            // transaction itself do.
            transactionManager.callInTransaction(new Callable<Void>() 
            {
                @Override
                public Void call() 
                        throws Exception 
                {
                    validateCRL(crl);
                    
                    return null;
                }
            });
            
            return null;
        }

        @Override
        protected void onException(Exception e)  
        {
            logger.error("Error getting CRL status", e);
        }

        @Override
        protected void onFinally() 
        {
            showProgress(false); 
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        /*
         *  MUST be called before super.onCreate.  
         */
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        super.onCreate(savedInstanceState);

        setContentView(R.layout.crl_details);
        
        statusIcon = findViewById(R.id.crlDetailsStatusIcon);
        failureMessageView = findViewById(R.id.crlDetailsFailureMessage);
        issuerView = findViewById(R.id.crlDetailsIssuer);
        thisUpdateView = findViewById(R.id.crlDetailsThisUpdate);
        nextUpdateView = findViewById(R.id.crlDetailsNextUpdate);
        crlNumberView = findViewById(R.id.crlDetailsCRLNumber);
        thumbprintView = findViewById(R.id.crlDetailsThumbprintr);
        
        thumbprint = getIntent().getStringExtra(THUMBPRINT_PARAM);
        
        try {
            X509CRL crl = crlStore.getCRL(thumbprint);
            
            // A missing CRL is thrown so the catch below shows the same toast as a read error, and
            // no validation task is started.
            if (crl == null) {
                throw new IllegalArgumentException("CRL with thumbprint " + thumbprint + " not found.");
            }
            
            X509CRLInspector inspector = new X509CRLInspector(crl);
            
            // Each setter catches and logs its own failure, so one unreadable attribute, such as
            // the CRL number, leaves only that field blank.
            setIssuerQuietly(inspector);
            setThisUpdateQuietly(crl);
            setNextUpdateQuietly(crl);
            setCRLNumberQuietly(inspector);
            setThumbprintQuietly(inspector);
            
            new CRLStatusUpdateTask(crl).execute();
        }
        catch(Exception e) {
            logger.error("Error reading CRL", e);
            Toast.makeText(this, getString(R.string.crl_details_error_reading, e.getMessage()), Toast.LENGTH_LONG).show();
        }        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        
        inflater.inflate(R.menu.crl_details_menu, menu);

        return true;
    }    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // Only the export item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.crl_details_menu_export)
        {
            onExportCRLClicked();
            return true;
        }       
        
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent fileResultIntent) 
    {
        super.onActivityResult(requestCode, resultCode, fileResultIntent);
        
        // resultCode is not consulted; exportCRL returns early by itself when the intent is null.
        if (requestCode == EXPORT_CRL_ACTIVITY_RESULT) {
            exportCRL(fileResultIntent);
        }
    }    
    
    private void setIssuerQuietly(X509CRLInspector inspector)
    {
        try {
            issuerView.setText(inspector.getIssuerFriendly());
        }
        catch(Exception e) {
            logger.error("Error issuer", e);
        }
    }
    
    private void setThisUpdateQuietly(X509CRL crl) 
    {
        try {
            // ObjectUtils.toString turns null into an empty string, so an absent date shows as
            // blank.
            thisUpdateView.setText(ObjectUtils.toString(crl.getThisUpdate()));
        }
        catch(Exception e) {
            logger.error("Error thisUpdate", e);
        }        
    }
    
    private void setNextUpdateQuietly(X509CRL crl) 
    {
        try {
            nextUpdateView.setText(ObjectUtils.toString(crl.getNextUpdate()));
        }
        catch(Exception e) {
            logger.error("Error nextUpdate", e);
        }          
    }
    
    private void setCRLNumberQuietly(X509CRLInspector inspector) 
    {
        try {
            crlNumberView.setText(ObjectUtils.toString(inspector.getCRLNumber()));
        }
        catch(Exception e) {
            logger.error("Error CRLNumber", e);
        }          
    }
    
    private void setThumbprintQuietly(X509CRLInspector inspector) 
    {
        try {
            thumbprintView.setText(inspector.getThumbprint());
        }
        catch(Exception e) {
            logger.error("Error thumbprint", e);
        }          
    } 
    
    /**
     * The suggested filename is the issuer's friendly name with illegal characters replaced by
     * '_', plus ".crl"; an empty issuer gives "exported.crl".
     */
    private void onExportCRLClicked()
    {
        try {
            X509CRL crl = crlStore.getCRL(thumbprint);
            
            // A CRL removed from the store since the screen opened makes this a silent no-op.
            if (crl == null) {
                return;
            }
            
            String issuer = MiscFilenameUtils.replaceIllegalFilenameChars(X509CRLInspector.getIssuerFriendly(crl), '_'); 
            
            String filename = (StringUtils.isEmpty(issuer) ? "exported" : issuer) + ".crl";
            
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/crl");
            intent.putExtra(Intent.EXTRA_TITLE, filename);
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, filename);
            
            startActivityForResult(intent, EXPORT_CRL_ACTIVITY_RESULT);            
        }
        catch(Exception e) {
            logger.error("Error exporting CRL", e);
            
            Toast.makeText(this, getString(R.string.crl_details_error_exporting, e.getMessage()), 
                    Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Writes the CRL's encoded bytes to the document the user picked. The CRL is fetched again
     * after the document is opened, and if it is gone nothing is written.
     */
    private void exportCRL(Intent fileResultIntent)    
    {
        if (fileResultIntent == null) {
            logger.error("fileResultIntent is null");
            return;
        }
        
        Uri uri = fileResultIntent.getData();     
        
        // Try-with-resources closes the stream first and then the descriptor.
        try (ParcelFileDescriptor parcelFileDescriptor = this.getContentResolver().openFileDescriptor(uri, "w");
            FileOutputStream fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor())) {
            
            X509CRL crl = crlStore.getCRL(thumbprint);
            
            if (crl == null) {
                logger.warn("CRL no longer available");
                return;
            }
            
            IOUtils.write(crl.getEncoded(), fileOutputStream);
        } catch (FileNotFoundException e) {
            logger.warn("File not found", e);
            Toast.makeText(this, getString(R.string.crl_details_error_exporting, e.getMessage()), 
                    Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            logger.error("Error loading file", e);
            Toast.makeText(this, getString(R.string.crl_details_error_exporting, e.getMessage()), 
                    Toast.LENGTH_LONG).show();
        } catch (CRLException | CRLStoreException e) {
            // Encoding and store errors are rethrown unchecked, while I/O errors are logged and shown.
            throw new UnhandledException(e);
        }
    }    
    
    /**
     * Reached only through UPDATE_MSG. The failure text is shown only when it is non-empty, and
     * nothing here hides it again.
     */
    private void updateView()
    {
        if (StringUtils.isNotEmpty(failureMessage)) {
            failureMessageView.setVisibility(View.VISIBLE);
            failureMessageView.setText(failureMessage);
        }
        
        statusIcon.setImageResource(status);
    }
    
    /**
     * The status starts as invalid, so any exception from createCRLPathBuilder or buildPath keeps
     * it invalid; only a completed buildPath sets it valid. A null exception message leaves
     * failureMessage empty, and updateView then skips the text.
     */
    private void validateCRL(X509CRL crl)
    {
        status = R.drawable.certificate_status_invalid;
        
        try {   
            pathBuilderFactory.createCRLPathBuilder().buildPath(crl);
            status = R.drawable.certificate_status_valid;
        }
        catch (Exception e) {
            logger.debug("Error validating CRL", e); 
            failureMessage = e.getMessage();
        }

        /*
         * We need to update the UI in a message since it's not possible to update UI elements
         * from a background thread.
         */
        Message.obtain(handler, UPDATE_MSG).sendToTarget();
    }

    /**
     * Posts a message instead of toggling the indicator directly, because call in the task invokes
     * this.
     */
    private void showProgress(boolean show)
    {
        Message.obtain(handler, (show ? SHOW_PROGRESS_MSG : HIDE_PROGRESS_MSG)).sendToTarget();
    }
}
