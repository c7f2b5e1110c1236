/*
 * Lets the user pick a PKCS12 file and import its keys and certificates with a password. The file
 * URI comes either from the starting intent's data or from a content picker opened by the browse
 * button, and is kept in keystoreUri until import is pressed. Import runs an ImportTask, which
 * loads the key store with loadKeyStore and hands it to the injected workflow. Progress goes
 * through the shared ProgressStateHandler, whose progress dialog can also set a cancel flag. After
 * a successful import a message box shows the count, and the activity finishes with RESULT_OK only
 * if at least one entry was imported.
 */
package com.calvoria.android.application.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.calvoria.android.application.R;
import com.calvoria.android.application.activity.handler.ProgressStateHandler;
import com.calvoria.android.application.robo.SafeAsyncTask;
import com.calvoria.android.common.view.DialogUtils;
import com.calvoria.android.common.workflow.KeyAndCertificateWorkflow;
import com.google.android.material.textfield.TextInputEditText;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;
import mitm.common.security.KeyAndCertificateEvent;
import mitm.common.security.NoSuchProviderRuntimeException;
import mitm.common.security.SecurityFactoryFactory;

import org.apache.commons.lang.mutable.MutableInt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity that is used for importing keys/certificates.
 *
 */
@AndroidEntryPoint
public class ImportKeysActivity extends Hilt_ImportKeysActivity
{
    private static final Logger logger = LoggerFactory.getLogger(ImportKeysActivity.class);

    /**
     * Intent request code
     */
    private static final int PFX_FILE_REQUEST_CODE = 0;

    /**
     * Mime type
     */
    private static final String FILE_FILTER = "*/*";

    private static final String PROGRESS_HANDLER_STATE = "progressHandler";

    private static final String WAS_IMPORTED_STATE = "wasImported";

    /**
     * Receives the loaded key store and a per-certificate callback in importKeys, and returns the
     * int that the activity reports as the import count.
     */
    @Inject
    KeyAndCertificateWorkflow keyAndCertificateWorkflow;

    @Inject
    ContentResolver contentResolver;

    /**
     *  Identifier for pfx file missing dialog
     */
    private static final int FILE_MISSING_DIALOG = 0;

    /**
     * Identifier for file not exist dialog
     */
    private static final int FILE_NOT_EXIST_DIALOG = 1;

    /**
     * Identifier for error opening pfx dialog
     */
    private static final int ERROR_OPENING_KEYS_DIALOG = 2;

    /**
     * Identifier for a progress dialog
     */
    private static final int PROGRESS_DIALOG = 3;

    /**
     * The pfx file we need to import
     */
    private Uri keystoreUri;

    /**
     * Will be set to true when imported
     */
    private boolean wasImported;

    /**
     * The button to select the pfx file
     */
    protected Button browseButton;

    /**
     * The button to import the file
     */
    protected Button importButton;

    /**
     * The password for the pfx file
     */
    protected TextInputEditText passwordEdit;

    /**
     * Handles progress and cancellation
     */
    private ProgressStateHandler progresshandler;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_keys);

        browseButton = findViewById(R.id.importKeysBrowse);
        importButton = findViewById(R.id.importKeysButton);
        passwordEdit = findViewById(R.id.importKeysPassword);

        browseButton.setOnClickListener((v) -> onClickBrowse());

        importButton.setOnClickListener((v) -> onClickImport());

        // The handler is created here, before any dialog or task can use it; createProgressDialog,
        // the task and importKeys all dereference it.
        if (progresshandler == null) {
            progresshandler = new ProgressStateHandler();
        }

        Intent currentIntentState = getIntent();

        /*
         *  If the activity was started with data, the data is the pfx file to import.
         */
        if ((currentIntentState != null) && (currentIntentState.getData() != null))
        {
            try {
                keystoreUri = currentIntentState.getData();
            } catch (Exception e) {
                logger.error("Error resolving pfx", e);;

                Toast.makeText(this, R.string.import_certificates_error_resolving_cert, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Takes the picked URI from the picker result. A null intent leaves the current choice
     * unchanged, while an intent without data sets keystoreUri to null.
     */
    private void handlePfxFile(Intent data)
    {
        if (data == null) {
            return;
        }

        keystoreUri = data.getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker request code is handled, and the result code is not consulted, so any
        // returned intent decides the selection.
        switch (requestCode)
        {
            case PFX_FILE_REQUEST_CODE:
                handlePfxFile(data);
                break;
        }
    }

    /**
     * Builds an alert with the shared import icon and title and the given string resource as its
     * message; no buttons are added.
     */
    private Dialog createAlert(int messageId)
    {
        Dialog dialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.drawable.alert_dialog_icon);
        builder.setTitle(R.string.import_keys_alert_title);
        builder.setMessage(this.getString(messageId));

        dialog = builder.create();

        return dialog;
    }

    /**
     * Maps managed dialog ids to dialogs. The platform keeps what this returns for each id, so
     * each dialog is built on the first showDialog for its id. An unknown id yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id)
        {
            case FILE_NOT_EXIST_DIALOG: {
                return createAlert(R.string.import_keys_file_not_exist);
            }
            case FILE_MISSING_DIALOG: {
                return createAlert(R.string.import_keys_file_missing);
            }
            case ERROR_OPENING_KEYS_DIALOG: {
                return createAlert(R.string.import_keys_eror_open_keys);
            }
            case PROGRESS_DIALOG:
                return createProgressDialog();
        }

        return null;
    }

    /**
     * Horizontal progress dialog whose cancel listener only sets the handler's cancel flag, which
     * importKeys passes back to the workflow after each certificate. The dialog is registered with
     * the handler so the task can later fetch it for dismissal.
     */
    private Dialog createProgressDialog()
    {
        ProgressDialog dialog = new ProgressDialog(this);

        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(getText(R.string.import_keys_progress));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                progresshandler.setCanceled(true);
            }
        });

        progresshandler.setProgressDialog(dialog);

        return dialog;
    }

    /**
     * Creates a PKCS12 key store through the security factory and loads it from the URI with the
     * password field's text, so an empty field loads with an empty char array. Try-with-resources
     * closes the stream even when load fails. Checked failures become KeyStoreException, except a
     * missing provider, which is rethrown unchecked.
     */
    private KeyStore loadKeyStore(Uri keyStoreUri)
            throws KeyStoreException
    {
        KeyStore keyStore = null;

        try {
            keyStore = SecurityFactoryFactory.getSecurityFactory().createKeyStore("PKCS12");

            String storePasswdString = passwordEdit.getText().toString();

            try (InputStream input = this.getContentResolver().openInputStream(keyStoreUri)) {
                keyStore.load(input, storePasswdString.toCharArray());
            }
        } catch (NoSuchProviderException e) {
            throw new NoSuchProviderRuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new KeyStoreException(e);
        } catch (CertificateException e) {
            throw new KeyStoreException(e);
        } catch (FileNotFoundException e) {
            throw new KeyStoreException(e);
        } catch (IOException e) {
            throw new KeyStoreException(e);
        }

        return keyStore;
    }

    /**
     * Runs one import for a fixed URI. The progress dialog is shown before the work starts, call()
     * does the import, and the other hooks dismiss the dialog and report the count or the error.
     */
    private class ImportTask extends SafeAsyncTask<Integer>
    {
        private final Uri uri;

        ImportTask(Uri uri) {
            this.uri = uri;
        }

        @Override
        public Integer call()
                throws Exception
        {
            return importKeys(uri);
        }

        @Override
        protected void onPreExecute()
        {
            showDialog(PROGRESS_DIALOG);
        }

        /**
         * Dismisses whatever dialog the handler holds. It is called from both onSuccess and
         * onFinally, so the same dialog can be passed to it twice.
         */
        private void hideProgress()
        {
            DialogUtils.dismiss(progresshandler.getProgressDialog());
        }

        @Override
        protected void onSuccess(Integer result)
        {
            hideProgress();

            // A null count is treated as zero, so the comparisons and message below never unbox
            // null.
            if (result == null) {
                result = 0;
            }

            if (result > 0) {
                wasImported = true;
            }

            // Exactly one entry uses the singular text; every other count, including 0, goes into
            // the plural text. For example, 3 gives the plural message with 3 and RESULT_OK, while
            // 0 gives the plural message with 0 and RESULT_CANCELED.
            SimpleMessageBoxActivity.showInfoMessageBox(ImportKeysActivity.this, R.string.import_keys_result_title,
                    (result == 1 ? getString(R.string.import_keys_result_single) : getString(R.string.import_keys_result_plural, result)));

            setResult(wasImported ? RESULT_OK : RESULT_CANCELED);

            finish();
        }

        /**
         * Load and import failures are logged and shown as the open-error alert. A wrong password,
         * which the PKCS12 load reports as an IOException, arrives here wrapped in a
         * KeyStoreException. The activity is not finished on this path, so the user can retry.
         */
        @Override
        protected void onException(Exception e)
        {
            logger.error("KeyStore import error", e);

            showDialog(ERROR_OPENING_KEYS_DIALOG);
        }

        @Override
        protected void onFinally()
        {
            hideProgress();
        }
    }

    /**
     * Writes the current count to the handler and then advances it, so with a start value of 1 the
     * first certificate shows progress 1.
     */
    private void updateProgress(MutableInt progressCounter)
    {
        progresshandler.setProgress(progressCounter.intValue());

        progressCounter.increment();
    }

    /**
     * Resets the handler, loads the key store, sets the progress maximum to its entry count and
     * gives the workflow a callback. Each callback call bumps the progress and hands back the
     * cancel flag. Example: a store with 3 entries sets max 3, and three callback calls show
     * progress 1, 2 and 3.
     */
    private int importKeys(Uri keyStoreUri)
            throws KeyStoreException
    {
        int nrImported = 0;
        progresshandler.reset();

        KeyStore keyStore = loadKeyStore(keyStoreUri);

        if (keyStore != null)
        {
            progresshandler.setMax(keyStore.size());

            // MutableInt gives the lambda a counter it can change, since captured locals must be
            // effectively final.
            final MutableInt progressCounter = new MutableInt(1);

            KeyAndCertificateEvent event = certificate -> {
                updateProgress(progressCounter);

                return progresshandler.isCanceled();
            };

            nrImported = keyAndCertificateWorkflow.importKeyStore(keyStore,
                    KeyAndCertificateWorkflow.MissingKey.ADD_CERTIFICATE, event);
        }

        return nrImported;
    }

    /**
     * With no file chosen the click does nothing; otherwise every click starts a new task.
     */
    private void onClickImport()
    {
        if (keystoreUri != null)
        {
            new ImportTask(keystoreUri).execute();
        }
    }

    /**
     * Asks the system for any openable file of any type; the pick returns to onActivityResult
     * under PFX_FILE_REQUEST_CODE.
     */
    private void onClickBrowse()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        intent.setType(FILE_FILTER);

        startActivityForResult(intent, PFX_FILE_REQUEST_CODE);
    }
}
