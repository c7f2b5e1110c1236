/*
 * Runs the screen where a user writes an email, optionally signs and encrypts it with S/MIME, and
 * sends it over SMTP or through the Gmail OAuth sender; it also loads drafts from and saves
 * encrypted drafts to files the user picks. In onCreate an incoming message from the launching
 * intent is turned into field contents by initFromDraft, then the signature line, focus and change
 * watchers are set up in that order. Sending starts on the UI thread in sendMessageClicked, which
 * checks input and builds the headers, then hands buildSMIMEAndSend to a background executor that
 * looks up certificates, adds body and attachments, applies S/MIME, checks the size and sends. The
 * attachments map, the draftNeedsSaving flag and cachedDraft are shared across these paths, and
 * the attachments map is also read from the background thread.
 */
package com.calvoria.android.application.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.util.Rfc822Tokenizer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ResourceCursorAdapter;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import com.calvoria.android.application.CalvoriaConst;
import com.calvoria.android.application.R;
import com.calvoria.android.application.javamailsend.JavamailSender;
import com.calvoria.android.application.oauth.OAuthSender;
import com.calvoria.android.application.other.PersonalCertificateManager;
import com.calvoria.android.application.other.PersonalCertificateManager.Signer;
import com.calvoria.android.application.robo.SafeAsyncTask;
import com.calvoria.android.application.settings.AccountSettings;
import com.calvoria.android.application.settings.SMIMESettings;
import com.calvoria.android.application.settings.SMTPAccountSettings;
import com.calvoria.android.application.settings.SystemSettings;
import com.calvoria.android.common.cache.CachedMessage;
import com.calvoria.android.common.cache.CachedPart;
import com.calvoria.android.common.cache.MessageCache;
import com.calvoria.android.common.cache.MessageCacheException;
import com.calvoria.android.common.contacts.ContactsManager;
import com.calvoria.android.common.mail.AndroidMimeUtils;
import com.calvoria.android.common.mail.ContentResolverDataSource;
import com.calvoria.android.common.mail.MailResolver;
import com.calvoria.android.common.mail.MimeMessageWithURIs;
import com.calvoria.android.common.provider.CertificateContentProvider;
import com.calvoria.android.common.provider.MessageCacheContentProvider;
import com.calvoria.android.common.util.EmailAddressValidator;
import com.calvoria.android.common.util.EmailResourceCursorAdapter;
import com.calvoria.android.common.util.IntentBuilder;
import com.calvoria.android.common.view.AttachmentsView;
import com.calvoria.android.common.view.DialogUtils;
import com.calvoria.android.common.view.ItemsDialogBuilder;
import com.calvoria.android.common.view.OnSelectAttachmentListener;
import com.j256.ormlite.misc.TransactionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.cert.CertPath;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.inject.Inject;
import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.net.ssl.SSLException;

import dagger.hilt.android.AndroidEntryPoint;
import mitm.common.locale.CharacterEncoding;
import mitm.common.mail.BodyPartUtils;
import mitm.common.mail.EmailAddressUtils;
import mitm.common.mail.MailSession;
import mitm.common.mail.MailUtils;
import mitm.common.mail.PartScanner.PartListener;
import mitm.common.mail.TextBodyAndAttachmentScanner;
import mitm.common.mail.handler.MessageHandlerChain;
import mitm.common.security.KeyAndCertificate;
import mitm.common.security.certificate.CertificateUtils;
import mitm.common.security.password.PasswordCanceledException;
import mitm.common.security.smime.SMIMEBuilder;
import mitm.common.security.smime.SMIMEBuilderImpl;
import mitm.common.security.smime.handler.SMIMELayerInfo;
import mitm.common.security.smime.selector.EncryptionCertificateSelector;
import mitm.common.util.Check;
import mitm.common.util.CollectionUtils;
import mitm.common.util.MiscExceptionUtils;
import mitm.common.util.MiscFilenameUtils;
import mitm.common.util.SizeUtils;
import mitm.common.util.State;
import mitm.common.util.StateImpl;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CountingOutputStream;
import org.apache.commons.io.output.NullOutputStream;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AndroidEntryPoint
public class ComposeMessageActivity extends Hilt_ComposeMessageActivity
{
    private static final Logger logger = LoggerFactory.getLogger(ComposeMessageActivity.class);

    /**
     * Tag for android.util.Log calls, used alongside the slf4j logger above.
     */
    private static final String TAG = ComposeMessageActivity.class.getSimpleName();

    /**
     * All view fields are bound in onCreate right after setContentView; every other method assumes
     * onCreate has already run.
     */
    protected MultiAutoCompleteTextView toView;
    protected MultiAutoCompleteTextView bccView;
    protected MultiAutoCompleteTextView ccView;
    protected ViewGroup controlGroup;
    protected EditText subjectEdit;
    protected EditText bodyEdit;
    protected CheckBox signCheckBox;
    protected CheckBox encryptCheckBox;
    protected CheckBox bccToSelfCheckBox;
    protected AttachmentsView attachmentsView;
    protected LinearLayout spinner;

    /**
     * These three are created only in setEmailAdapter, which runs only once READ_CONTACTS is
     * granted; until then they stay null and the recipient fields get no autocomplete, tokenizer
     * or validator.
     */
    private EmailAddressValidator emailAddressValidator;
    private Rfc822Tokenizer emailTokenizer;
    private ResourceCursorAdapter emailAdapter;

    /**
     * Each tap on send submits one task here, so a send never blocks the UI thread; a cached pool
     * reuses idle threads and creates new ones as needed.
     */
    private final ExecutorService es = Executors.newCachedThreadPool();

    /**
     * Set by createProgressDialog when PROGRESS_DIALOG is first created; the load and save tasks
     * dismiss it through this field, so it is null until that dialog has been shown once.
     */
    private ProgressDialog progressDialog;

    /*
     * The attachments of the message being composed, mapped from URI to filename
     */
    private final Map<Uri, String> attachments = Collections.synchronizedMap(new HashMap<Uri, String>());

    /*
     * If the draft has been changed, it needs to be saved 
     */
    private boolean draftNeedsSaving;

    /**
     * Intent extra keys. MODE_EXTRA must hold the exact name of a Mode constant, because
     * Mode.valueOf throws IllegalArgumentException for any other string; SIGN_EXTRA, ENCRYPT_EXTRA
     * and BCC_EXTRA override the account defaults for the three checkboxes, and TITLE_EXTRA
     * replaces the window title.
     */
    public static final String MODE_EXTRA = "mode";
    
    public static final String SIGN_EXTRA = "sign";
    
    public static final String ENCRYPT_EXTRA = "encrypt";

    public static final String BCC_EXTRA = "bcc";

    public static final String TITLE_EXTRA = "title";

    /**
     * Ids for the managed showDialog/onCreateDialog mechanism; the platform creates each dialog
     * once per id and reuses it, so these dialogs cannot take per-call arguments, which is why the
     * certificate dialogs that need an address are built directly instead.
     */
    private static final int PROGRESS_DIALOG = 0;
    private static final int NO_RECIPIENTS_DIALOG = 1;
    private static final int FROM_NOT_SET_DIALOG = 2;
    private static final int PREVIEW_NOT_AVAILABLE = 3;
    private static final int PREVIEW_ERROR = 4;
    private static final int MESSAGE_CHANGED_DIALOG = 5;
    private static final int SMTP_HOST_NOT_SET_DIALOG = 6;
    private static final int PERS_CERT_NOT_FOUND_DIALOG = 7;
    
    /*
     * Request codes
     */
    private static final int MESSAGE_FILE_REQUEST_CODE = 0;
    /**
     * Request codes routed in onActivityResult; the three values must stay distinct from each
     * other.
     */
    private static final int SAVE_EMAIL_REQUEST_CODE = 4;
    private static final int LOAD_EMAIL_REQUEST_CODE = 5;

    private static final String EML_EXTENSION = "eml";

    private static final String FILE_FILTER = "*/*";

    /**
     * Request code matched in onRequestPermissionsResult to know the result belongs to the
     * contacts request.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 11;
    
    /**
     * Cache entry holding the attachment parts of the most recently loaded draft; attachment URIs
     * built in initFromDraft carry its id, and each initFromDraft call replaces it with a new
     * entry.
     */
    private CachedMessage cachedDraft;
    
    /**
     * NORMAL unless the intent names another mode; SIMPLE hides the control group in onCreate and
     * some menu items in onPrepareOptionsMenu.
     */
    private Mode mode = Mode.NORMAL;

    @Inject
    SMTPAccountSettings smtpAccountSettings;

    @Inject
    JavamailSender javamailSender;

    @Inject
    OAuthSender oAuthSender;

    @Inject
    AccountSettings accountSettings;
    
    @Inject
    SystemSettings systemSettings;
    
    @Inject
    CalvoriaConst calvoriaConst;
    
    @Inject
    MailResolver mailResolver;
    
    @Inject
    MessageHandlerChain messageHandlerChain;
    
    @Inject
    EncryptionCertificateSelector encryptionCertificateSelector;
    
    @Inject
    MessageCache messageCache;
    
    @Inject
    SMIMESettings smimeSettings;
    
    @Inject
    TransactionManager transactionManager;
    
    @Inject
    ContentResolver contentResolver;

    @Inject
    IntentBuilder intentBuilder;
    
    @Inject
    PersonalCertificateManager personalCertificateManager;

    @Inject
    ContactsManager contactsManager;

    /*
     * Keep track of changes during compose. If a user tries to navigate
     * away during composing we will ask if they really want to do this.
     */
    private final TextWatcher draftNeedsSavingTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // NOP
        }
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Any edit to a watched field marks the draft dirty; the watchers are attached only
            // after the initial load and signature line, so that setup text does not count as a
            // user edit.
            setDraftNeedsSaving(true);
        }
        @Override
        public void afterTextChanged(Editable editable) {
            // NOP
        }
    };

    /**
     * Besides storing the flag, invalidating the options menu makes the platform call
     * onPrepareOptionsMenu again.
     */
    private void setDraftNeedsSaving(boolean needsSaving)
    {
        draftNeedsSaving = needsSaving;
        /* Refresh the options menu */
        invalidateOptionsMenu();
    }
    
    /**
     * Dropping the URI from the map is what keeps the attachment out of the next send or save,
     * since addBodyAndAttachments reads only this map.
     */
    private final OnSelectAttachmentListener removeAttachmentListener = (OnSelectAttachmentListener) (uri, filename) -> {
        attachments.remove(uri);

        setDraftNeedsSaving(true);
    };
    
    /**
     * Routes a tap on an attachment row to onPreviewAttachmentClicked, which opens it in an
     * external viewer.
     */
    private final OnSelectAttachmentListener previewAttachmentListener = (OnSelectAttachmentListener) (uri, filename) ->
            onPreviewAttachmentClicked(uri, filename);
    
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compose_message);

        toView = findViewById(R.id.composeMessageTo);
        ccView = findViewById(R.id.composeMessageCc);
        bccView = findViewById(R.id.composeMessageBcc);
        subjectEdit = findViewById(R.id.composeMessageSubject);
        bodyEdit = findViewById(R.id.composeMessageBody);
        controlGroup = findViewById(R.id.composeMessageControlGroup);
        signCheckBox = findViewById(R.id.composeMessageSign);
        encryptCheckBox = findViewById(R.id.composeMessageEncrypt);
        bccToSelfCheckBox = findViewById(R.id.composeMessageBccToSelf);
        attachmentsView = findViewById(R.id.composeMessageAttachmentsView);
        spinner = findViewById(R.id.spinner);

        // A missing extra keeps the NORMAL default; an unknown name throws and stops onCreate.
        String modeStr = getIntent().getStringExtra(MODE_EXTRA);
        
        if (modeStr != null) {
            mode = Mode.valueOf(modeStr);
        }
        
        // Each checkbox starts from the intent extra if present, otherwise from the matching
        // account setting.
        boolean signDefaultValue = getIntent().getBooleanExtra(SIGN_EXTRA, accountSettings.isSign());
        boolean encryptDefaultValue = getIntent().getBooleanExtra(ENCRYPT_EXTRA, accountSettings.isEncrypt());
        boolean bccToSelfDefaultValue = getIntent().getBooleanExtra(BCC_EXTRA, accountSettings.isBccToSelf());

        String title = getIntent().getStringExtra(TITLE_EXTRA);
        
        if (title != null) {
            setTitle(title);
        }
        
        signCheckBox.setChecked(signDefaultValue);
        encryptCheckBox.setChecked(encryptDefaultValue);
        bccToSelfCheckBox.setChecked(bccToSelfDefaultValue);

        attachmentsView.setRemoveListener(removeAttachmentListener);
        attachmentsView.setPreviewListener(previewAttachmentListener);
        
        // Hiding the whole control group removes the sign, encrypt and bcc-to-self checkboxes from
        // view, while their checked state set above still applies when sending.
        if (mode == Mode.SIMPLE) {
            controlGroup.setVisibility(View.GONE);
        }
                
        // Fills the fields from a message carried by the launching intent, if mailResolver finds
        // one; this must come before insertSigLine and setFocus, which look at the field contents.
        resolveIncomingMessage(getIntent());
        
        // Set the focus correctly - if the view already contains text, it's the subject/body that'll need work.
        //
        // insertSigLine needs to know something about the contents of the editTexts, so we need to insert the siglines
        // after we load the draft, and set the focus after we insert the signature (if any)
        //
        // In other words, the order of operations here *is* relevant. 
        insertSigLine(); // appends sig line if appropriate
        setFocus(); // set the focus once its contents are known

        // Loading a draft calls addAttachment, which sets the flag to true, so it is cleared here
        // to leave a freshly opened screen counted as unchanged.
        setDraftNeedsSaving(false);

        toView.addTextChangedListener(draftNeedsSavingTextWatcher);
        ccView.addTextChangedListener(draftNeedsSavingTextWatcher);
        bccView.addTextChangedListener(draftNeedsSavingTextWatcher);
        bodyEdit.addTextChangedListener(draftNeedsSavingTextWatcher);
        subjectEdit.addTextChangedListener(draftNeedsSavingTextWatcher);
        
        // Only warns about missing sender, signer or SMTP host; the screen stays usable and
        // sendMessageClicked checks sender and host again.
        checkRequiredSettings();

        // The autocomplete adapter reads contacts, so it is installed only once the permission is
        // known to be granted, here or later in onRequestPermissionsResult.
        if (checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(new String[] { android.Manifest.permission.READ_CONTACTS }, PERMISSIONS_REQUEST_READ_CONTACTS);
        }
        else {
            setEmailAdapter();
        }

        Intent intent = getIntent();
        Uri uri = intent.getData();

        // When the activity is reopened with a data URI containing both "google_auth" and "code",
        // the URI is handed to the OAuth sender to finish authorization.
        if (uri != null && uri.toString().contains("google_auth")) {
            if (uri.toString().contains("code")) {
                oAuthSender.auth(uri, this);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adding the callback with this activity as lifecycle owner lets the dispatcher remove it
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS)
        {
            // An empty grantResults array means the request was interrupted, which is treated like
            // a denial and only shows a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                setEmailAdapter();
            }
            else {
                Toast.makeText(this, getString(R.string.grant_contact_permissions), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A single adapter, tokenizer and validator instance is shared by the To, Cc and Bcc fields.
     */
    private void setEmailAdapter()
    {
        emailAdapter = new EmailResourceCursorAdapter(this, contactsManager);
        emailTokenizer = new Rfc822Tokenizer();
        emailAddressValidator = new EmailAddressValidator();

        toView.setAdapter(emailAdapter);
        toView.setTokenizer(emailTokenizer);
        toView.setValidator(emailAddressValidator);

        ccView.setAdapter(emailAdapter);
        ccView.setTokenizer(emailTokenizer);
        ccView.setValidator(emailAddressValidator);

        bccView.setAdapter(emailAdapter);
        bccView.setTokenizer(emailTokenizer);
        bccView.setValidator(emailAddressValidator);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.compose_message_menu, menu);
        
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
        super.onPrepareOptionsMenu(menu);

        // Exactly one send item is visible: the Gmail one for Gmail accounts, the plain one
        // otherwise; onOptionsItemSelected sends both to sendMessageClicked.
        if (smtpAccountSettings.isGMail()) {
            menu.findItem(R.id.compose_message_send_message_menuitem).setVisible(false);
            menu.findItem(R.id.compose_message_send_gmail_menuitem).setVisible(true);
        }
        else {
            menu.findItem(R.id.compose_message_send_message_menuitem).setVisible(true);
            menu.findItem(R.id.compose_message_send_gmail_menuitem).setVisible(false);
        }

        // Once the Cc or Bcc field has been revealed its menu item is disabled, since nothing in
        // this screen hides the field again.
        if (ccView.getVisibility() == View.VISIBLE) {
            MenuItem item = menu.findItem(R.id.compose_message_add_cc_menuitem);
            item.setEnabled(false);
        }
        
        if (bccView.getVisibility() == View.VISIBLE) {
            MenuItem item = menu.findItem(R.id.compose_message_add_bcc_menuitem);
            item.setEnabled(false);
        }

        // Falls back to SIMPLE if mode is ever null, so the lookup below cannot throw.
        if (mode == null) {
            mode = Mode.SIMPLE;
        }
        
        // Hides every menu item whose id appears in the mode's set; NORMAL has an empty set and
        // hides nothing.
        Set<Integer> invisibleMenuItems = mode.getInvisibleMenuItems();
        
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            
            if (invisibleMenuItems.contains(menuItem.getItemId())) {
                menuItem.setVisible(false);
            }
        }
        
        return true;
    }
    
    /** 
     * Handle menu click events
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        int itemId = item.getItemId();

        if (itemId == R.id.compose_message_add_cc_menuitem) {
            ccView.setVisibility(View.VISIBLE);
        } 
        else if (itemId == R.id.compose_message_add_bcc_menuitem) {
            bccView.setVisibility(View.VISIBLE);
        } 
        else if (itemId == R.id.compose_message_add_attachment_menuitem) {
            openAddAttachmentActivity();
        }
        else if (itemId == R.id.compose_message_send_message_menuitem || itemId == R.id.compose_message_send_gmail_menuitem) {
            sendMessageClicked();
        }
        else if (itemId == R.id.compose_message_settings_menuitem) {
            openSettingsActivity();
        } 
        else if (itemId == R.id.compose_message_load_email_menuitem) {
            openLoadEmailActivity();
        }
        else if (itemId == R.id.compose_message_save_email_menuitem) {
            openSaveEmailActivity();
        }
        else if (itemId == R.id.compose_message_attach_my_certificate_menuitem) {
            attachMyCertificate();
        } 
        else {
            // Items not handled here, such as the home button, go to the default handling and its
            // result is returned.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
        
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        Dialog result;
        
        switch (id)
        {
            // Each case builds the dialog the first time its id is shown; later showDialog calls
            // reuse that instance.
            case PROGRESS_DIALOG: {
                result = createProgressDialog();
                break;
            }
            
            case NO_RECIPIENTS_DIALOG: {
                result = createAlert(
                        R.string.compose_message_no_recipients_title, 
                        R.string.compose_message_no_recipients_msg);
                break;
            }
            
            case FROM_NOT_SET_DIALOG: {
                result = createAlert(
                        R.string.compose_message_sender_not_set_title, 
                        R.string.compose_message_sender_not_set_msg);
                break;
            }
            
            case SMTP_HOST_NOT_SET_DIALOG: {
                result = createAlert(
                        R.string.compose_message_smtp_host_not_set_title, 
                        R.string.compose_message_smtp_host_not_set_msg);
                break;
            }
            
            case PREVIEW_NOT_AVAILABLE: {
                result = createAlert(
                        R.string.compose_message_preview_not_available_title, 
                        R.string.compose_message_preview_not_available_msg);
                break;
            }
            
            case PREVIEW_ERROR: {
                result = createAlert(
                        R.string.compose_message_preview_error_title, 
                        R.string.compose_message_preview_error_msg);
                break;
            }
            
            case MESSAGE_CHANGED_DIALOG: {
                result = createMessageModifiedDialog();
                break;
            }
            
            case PERS_CERT_NOT_FOUND_DIALOG: {
                result = createAlert(
                        R.string.compose_message_cert_not_found_title, 
                        R.string.compose_message_cert_not_found_msg);
                break;
            }
            
            // Ids without a case get no dialog.
            default: {
                result = null;
                break;
            }
        }
        
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not checked, so a cancelled picker also reaches these handlers; each
        // of them returns early when data is null.
        switch (requestCode) {
            case MESSAGE_FILE_REQUEST_CODE:
                addAttachment(data);
                break;
            case SAVE_EMAIL_REQUEST_CODE:
                saveEmail(data);
                break;
            case LOAD_EMAIL_REQUEST_CODE:
                loadEmail(data);
                break;
        }
    }

    /**
     * Copies one recipient type into a field and makes the field visible only when there is at
     * least one address, which is how Cc and Bcc fields reveal themselves for drafts that use
     * them; a read failure is logged and leaves the field untouched.
     */
    private void setRecipients(MimeMessage message, RecipientType type, MultiAutoCompleteTextView view)
    {
        try {
            Address[] recipients = message.getRecipients(type);
            
            String[] recipientsStr = EmailAddressUtils.addressesToStrings(recipients, true);
            
            if (ArrayUtils.isNotEmpty(recipientsStr))
            {
                view.setText(StringUtils.join(recipientsStr, ", "));
                view.setVisibility(View.VISIBLE);
            }
        }
        catch (MessagingException e) {
            logger.error("Error reading recipients", e);
        }        
    }
    
    /**
     * Resets every input and the attachment list so a loaded draft does not mix with earlier
     * content; the sign, encrypt and bcc-to-self checkboxes are left as they are.
     */
    private void clearAllFields()
    {
        toView.getText().clear();
        ccView.getText().clear();
        bccView.getText().clear();
        subjectEdit.getText().clear();
        bodyEdit.getText().clear();

        attachments.clear();
        attachmentsView.clear();
    }

    /** 
     * Updates layout contents to that of the selected draft message.
     */
    private void initFromDraft(final MimeMessage message) 
    {
        try {
            // Clearing first means a draft without, say, a subject leaves the subject empty rather
            // than keeping the old one.
            clearAllFields();

            setRecipients(message, RecipientType.TO, toView);

            setRecipients(message, RecipientType.CC, ccView);

            setRecipients(message, RecipientType.BCC, bccView);

            if (StringUtils.isNotEmpty(message.getSubject())) {
                subjectEdit.setText(message.getSubject());
            }

            // Each text part replaces the body, so if the scanner reports more than one string
            // part the last one is kept; the listener returns true in every case.
            PartListener textBodyPartListener = (parent, part, state) -> {
                try {
                    Object content = part.getContent();
                    if (content instanceof String) {
                        bodyEdit.setText((String)content);
                    }
                } catch (Exception e1) {
                    logger.error("Error getting content", e1);
                }
                return true;
            };

            // The lambda reads the cachedDraft field when it runs, not when it is created, so the
            // assignment below must happen before scanPart; a part that cannot be cached is logged
            // and skipped.
            PartListener attachmentListener = (parent, part, state) -> {
                try {
                    cachedDraft.addPart(part);
                } catch (MessageCacheException e1) {
                    logger.error("Error adding part", e1);
                }

                return true;
            };

            /* Start with a new cached message for the parts of this draft */
            cachedDraft = messageCache.createCachedMessage();

            /*
             * We want to scan the message for attachments, store them in the MessageCache and add them to the attachmentsView
             */
            TextBodyAndAttachmentScanner scanner = new TextBodyAndAttachmentScanner(textBodyPartListener, attachmentListener);

            // Walks the whole message, routing text body parts and attachment parts to the two
            // listeners above.
            scanner.scanPart(message);

            /* Grab all the parts that have been added to the cachedDraft */
            List<CachedPart> parts = cachedDraft.getParts();

            // Every cached part becomes an attachment whose URI points into the message cache
            // provider; part.getSize() may be -1 when the size is unknown.
            if (CollectionUtils.isNotEmpty(parts)) {
                Iterator<CachedPart> partIter = parts.iterator();

                while (partIter.hasNext())
                {
                    CachedPart cachedPart = partIter.next();

                    Part part = cachedPart.getPart();

                    String filename = AndroidMimeUtils.getFilenameWithDefault(part);

                    addAttachment(
                            MessageCacheContentProvider.buildPartUri(cachedDraft.getId(), cachedPart),
                            filename,
                            part.getSize()
                            );
                }
            }
            // Messages of this type also carry attachments as plain URIs, which are added
            // alongside the scanned parts.
            if (message instanceof MimeMessageWithURIs) {
                addAttachments(((MimeMessageWithURIs)message).getUris());
            }

        } catch (Exception e) {
            // Any failure stops loading where it happened, so fields and attachments may be partly
            // filled.
            logger.error("Error reading draft", e);
        }
    }
    
    /**
     * Builds a name from the last path segment and swaps its extension for the one that matches
     * the reported MIME type; for example a segment "doc.bin" with type "application/pdf" becomes
     * "doc.pdf", though addAttachment still prefers the provider's display name.
     */
    private void addAttachments(Collection<Uri> uris)
    {
        for (Uri uri : uris)
        {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));

            String filename = uri.getLastPathSegment();

            if (StringUtils.isNotEmpty(extension)) {
                filename = FilenameUtils.removeExtension(filename) + "." + extension;
            }

            addAttachment(uri, filename, getSizeFromURI(uri));
        }
    }

    
    /**
     * mailResolver gets a fresh State each time; a null result means the intent carries no message
     * and the fields stay as laid out.
     */
    private void resolveIncomingMessage(Intent intent)
    {
        try {
            MimeMessage message = mailResolver.resolveMessage(intent, new StateImpl());

            if (message != null) {
                initFromDraft(message);
            }
        }
        catch(Exception e) {
            logger.error("Error reading MimeMessage from Intent", e);
        }
    }

    /**
     * Adds two blank lines and the signature only when the body is blank and the setting is on, so
     * a loaded draft that already has a body gets no second signature.
     */
    private void insertSigLine()
    {
        String messageContent = bodyEdit.getText().toString();
        
        if (StringUtils.isBlank(messageContent) && accountSettings.isAddSigLine())
        {
            bodyEdit.setText("\n\n" + accountSettings.getSigLine());
        }
    }
    
    /**
     * Focus goes to the first empty field among To and Subject; when both are filled the body gets
     * focus with the cursor at its start, above the signature line.
     */
    private void setFocus()
    {
        if (StringUtils.isEmpty(toView.getText().toString())) {
            toView.requestFocus();
        }
        else if (StringUtils.isEmpty(subjectEdit.getText().toString())) {
            subjectEdit.requestFocus();
        }
        else {
            bodyEdit.requestFocus();
            Selection.setSelection(bodyEdit.getText(), 0);
        }
    }
    
    /**
     * Collects one line per missing setting and shows a dialog only if there is at least one; the
     * sender and SMTP host count as missing when blank, the signer thumbprint only when empty.
     */
    private void checkRequiredSettings()
    {
        ItemsDialogBuilder adb = new ItemsDialogBuilder(this);

        if (StringUtils.isBlank(accountSettings.getSender())) {
            adb.addItem(getString(R.string.compose_message_required_settings_account));
        }
        
        if (StringUtils.isEmpty(accountSettings.getSignerThumbprint())) {
            adb.addItem(getString(R.string.compose_message_required_settings_signer));
        }
        
        if (StringUtils.isBlank(smtpAccountSettings.getHost())) {
            adb.addItem(getString(R.string.compose_message_required_settings_smtp_host));
        }
        
        adb.setIcon(R.drawable.alert_dialog_icon);

        if (adb.hasItems())
        {
            // Opening settings also finishes this activity, so the compose screen is not left
            // behind it.
            adb.setPositiveButton(
                    R.string.compose_message_required_settings_open_settings, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            openSettingsActivity();
                            finish();
                        }
                    }
            );
            adb.setNegativeButton(
                    R.string.compose_message_required_settings_ignore, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            /* Nothing to do */
                        }
                    }
            );
            adb.setTitle(getString(R.string.compose_message_required_settings_missing));
            adb.create().show();
        }
    }
    
    /**
     * Not cancelable, so the user cannot dismiss the spinner while a load, save or send is in
     * progress; only code dismisses it.
     */
    private Dialog createProgressDialog()
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(this.getText(R.string.compose_message_wait_while_preparing));
        progressDialog.setCancelable(false);
        
        return progressDialog;
    }
    
    /**
     * Shown by the back handler for unsaved changes: the positive button starts the save flow, the
     * negative one closes the screen and discards the changes.
     */
    private Dialog createMessageModifiedDialog() 
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.compose_message_message_changed);
        builder.setMessage(R.string.compose_message_message_changed_text );
        builder.setIcon(R.drawable.alert_dialog_icon);
        builder.setPositiveButton(R.string.compose_message_message_changed_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSaveEmailActivity();
            }
        }).setNegativeButton(R.string.compose_message_message_changed_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Built fresh on each call rather than through showDialog, because the message embeds the
     * address that has no certificate; the positive button opens the certificate search prefilled
     * with that address.
     */
    private Dialog createNoCertificateForEmailDialog(String email) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.compose_message_no_certificate_title);
        builder.setMessage(Html.fromHtml(getString(R.string.compose_message_no_certificate_msg,email)));
        builder.setIcon(R.drawable.alert_dialog_icon);
        builder.setPositiveButton(R.string.compose_message_no_certificate_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSearchForCertificate(email);
            }
        }).setNegativeButton(R.string.compose_message_no_certificate_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Same as the dialog above but with the Gmail-specific message text, chosen when the recipient
     * address matches gmailRecipient.
     */
    private Dialog createNoCertificateForGmailDialog(String email) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.compose_message_no_certificate_title);
        builder.setMessage(Html.fromHtml(getString(R.string.compose_message_no_gmail_certificate_msg, email)));
        builder.setIcon(R.drawable.alert_dialog_icon);
        builder.setPositiveButton(R.string.compose_message_no_certificate_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSearchForCertificate(email);
            }
        }).setNegativeButton(R.string.compose_message_no_certificate_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        AlertDialog dialog = builder.create();
        return dialog;
    }
    private void openSettingsActivity()
    {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * The file is read and parsed on a background task; the chosen URI goes straight to
     * LoadEmailTask.
     */
    private void loadEmail(Intent data) {

        if (data == null)
        {
            return;
        }

        Uri uri = data.getData();

        new LoadEmailTask(uri).execute();

    }

    /**
     * Headers and body text are taken from the fields now on the UI thread, while the attachments
     * map is read later by the background task; any failure building the headers shows an error
     * alert instead of starting the task.
     */
    private void saveEmail(Intent data) {

        if (data == null)
        {
            return;
        }

        Uri uri = data.getData();

        if (uri != null) {

            try {

                String body = bodyEdit.getText().toString();

                MimeMessage message = createMessage();

                new SaveEmailTask(uri, message, body).execute();

            }
            catch(Exception e) {

                logger.error("Error saving draft", e);

                createAlert(R.string.compose_message_error_saving_draft_title, getString(R.string.compose_message_error_saving_draft_msg, e.getMessage())).show();
            }
        }
    }

    /**
     * Builds the draft headers only: To, Cc and Bcc are all written as headers so a reloaded draft
     * gets them back, and no From or date is set; a blank field parses to an empty array and is
     * skipped.
     */
    private MimeMessage createMessage() throws MessagingException
    {
        String sSubject = subjectEdit.getText().toString();

        InternetAddress[] to = InternetAddress.parse(toView.getText().toString(), false);
        InternetAddress[] cc = InternetAddress.parse(ccView.getText().toString(), false);
        InternetAddress[] bcc = InternetAddress.parse(bccView.getText().toString(), false);

        MimeMessage message = new MimeMessage(MailSession.getDefaultSession());

        if (ArrayUtils.isNotEmpty(to)) {
            message.addRecipients(javax.mail.Message.RecipientType.TO, to);
        }

        if (ArrayUtils.isNotEmpty(cc)) {
            message.addRecipients(javax.mail.Message.RecipientType.CC, cc);
        }

        if (ArrayUtils.isNotEmpty(bcc)) {
            message.addRecipients(javax.mail.Message.RecipientType.BCC, bcc);
        }

        message.setSubject(sSubject, CharacterEncoding.UTF_8);

        return message;
    }

    /**
     * Opens the search for certificate activity and optionally pre-populate the email address
     */
    private void openSearchForCertificate(String email)
    {
        Intent intent = new Intent(this, SearchCertificatesActivity.class);

        if (StringUtils.isNotEmpty(email)) {
            intent.putExtra("email", email);
        }

        startActivity(intent);
    }

    /**
     * Suggests a file name from the subject with illegal characters replaced by underscores; an
     * empty subject gives "message.eml".
     */
    private void openSaveEmailActivity()
    {
        String subject = subjectEdit.getText().toString();

        subject = MiscFilenameUtils.replaceIllegalFilenameChars(subject, '_');

        if (StringUtils.isEmpty(subject)) {
            subject = "message";
        }

        String filename = subject + "." + EML_EXTENSION;

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);

        intent.addCategory(Intent.CATEGORY_OPENABLE);

        intent.setType("message/rfc822");

        intent.putExtra(Intent.EXTRA_TITLE, filename);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, filename);

        /* Blindly start the activity */
        startActivityForResult(intent, SAVE_EMAIL_REQUEST_CODE);
    }

    /**
     * Accepts any file type, since the load path parses whatever is chosen as a MIME message.
     */
    private void openLoadEmailActivity()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(FILE_FILTER);

        startActivityForResult(intent, LOAD_EMAIL_REQUEST_CODE);
    }

    /**
     * Accepts any file type; the result comes back under MESSAGE_FILE_REQUEST_CODE and is added by
     * addAttachment(Intent).
     */
    private void openAddAttachmentActivity()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(FILE_FILTER);

        startActivityForResult(intent, MESSAGE_FILE_REQUEST_CODE);
    }

    /**
     * Returns the provider's display name, or null when the cursor is null, there is no display
     * name column, or the query throws.
     */
    private String getFilenameFromURI(Uri uri) {

        String filename = null;

        try {
            ContentResolver contentResolver = getContentResolver();
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameIndex != -1) {
                        cursor.moveToFirst();
                        filename = cursor.getString(nameIndex);
                    }
                }
                finally {
                    IOUtils.closeQuietly(cursor);
                }
            }
        } catch (Exception e) {
            logger.error("Error getting filename from URI", e);
        }

        return filename;
    }

    /**
     * The provider's display name, when non-blank, wins over the name passed in; the map is keyed
     * by URI, so adding the same URI twice leaves one entry with the latest name.
     */
    private void addAttachment(Uri uri, String filename, long size) {

        String fnFromURI = StringUtils.trimToNull(getFilenameFromURI(uri));

        if (fnFromURI != null) {
            filename = fnFromURI;
        }

        attachmentsView.addAttachment(uri, filename, size);
        
        setDraftNeedsSaving(true);
        
        attachments.put(uri, filename);
    }

    private void addAttachment(Intent intent) {

        if (intent != null) {

            File file = new File(intent.getData().toString());

            addAttachment(intent.getData(), file.getName(), getSizeFromURI(intent.getData()));
        }

    }

    /**
     * Uses the stream's available() count as the size, which may be lower than the real length for
     * some streams; returns -1 when the stream cannot be opened or is null.
     */
    private long getSizeFromURI(Uri uri)
    {
        InputStream is = null;

        try {
            is = contentResolver.openInputStream(uri);
            return is != null ? is.available() : -1;
        } catch (Exception e) {
            logger.error("Unable to determine size", e);
            return -1;
        }
        finally {
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * The manager returns a two-element array holding the certificate and then its file name, or
     * null when there is no personal certificate; the size shown is the length of the encoded
     * certificate bytes.
     */
    private void attachMyCertificate()
    {
        try {
            Object[] certData = personalCertificateManager.getPersonalEncryptionCertificateAndFilename(false);

            if (certData != null)
            {
                X509Certificate certificate = (X509Certificate)certData[0];
                String filename = (String)certData[1];

                Uri partUri = CertificateContentProvider.buildUri("certificates", certificate);

                addAttachment(
                        partUri,
                        filename,
                        certificate.getEncoded().length);
            }
            else {
                /*
                 * Personal certificate does not exist
                 */
                showDialog(PERS_CERT_NOT_FOUND_DIALOG);
            }

        } catch (Exception e) {
            logger.error("Error", e);

            createAlert(R.string.general_error_title, getString(R.string.general_error, e.getMessage())).show();
        }
    }
    
    /**
     * intentBuilder picks the viewer from the URI and file name; no installed viewer leads to the
     * not-available dialog, any other failure to the error dialog.
     */
    private void onPreviewAttachmentClicked(Uri uri, String filename)
    {
        /*
         * Open the attachment with a matching viewer
         */
        try {
            Intent intent = intentBuilder.buildActionViewIntent(uri, filename, false);

            startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            logger.warn("Previewer not found for uri: " + uri);
            showDialog(PREVIEW_NOT_AVAILABLE);
        }
        catch (Exception e) {
            logger.error("Error previewing attachment", e);
            showDialog(PREVIEW_ERROR);
        }

    }
    
    /**
     * Guards against a null array; the set drops duplicates by InternetAddress equality, so an
     * address in both To and Cc is sent to once.
     */
    private void addRecipients(Set<InternetAddress> recipients, InternetAddress ... rcpts)
    {
        if (rcpts != null) {
            Collections.addAll(recipients, rcpts);
        }
    }

    /**
     * Validation, header building and the no-recipient, sender and host checks run on the UI
     * thread; S/MIME building and sending run on the executor, so the progress dialog shown first
     * must be dismissed on every exit path.
     */
    private void sendMessageClicked()
    {
        showDialog(PROGRESS_DIALOG);

        try {
            hideKeyboard();
            String body = bodyEdit.getText().toString();
            String subject = subjectEdit.getText().toString();

            // Non-strict parsing of each field; a blank field gives an empty array, so a message
            // needs at least one address in any of the three fields.
            InternetAddress[] to = InternetAddress.parse(toView.getText().toString(), false);
            InternetAddress[] cc = InternetAddress.parse(ccView.getText().toString(), false);
            InternetAddress[] bcc = InternetAddress.parse(bccView.getText().toString(), false);

            Set<InternetAddress> recipients = new HashSet<>();

            addRecipients(recipients, to);

            addRecipients(recipients, cc);
            
            addRecipients(recipients, bcc);

            if (recipients.size() == 0) {
                /*
                 * Check if we have at least one recipient otherwise we won't send a message
                 */
                showDialog(NO_RECIPIENTS_DIALOG);
                // CancelSendingException is used only to jump to the catch below that dismisses
                // the progress dialog without a second error alert.
                throw new CancelSendingException();
            }

            if (StringUtils.isBlank(accountSettings.getSender())) {
                showDialog(FROM_NOT_SET_DIALOG);
                throw new CancelSendingException();
            }
            
            if (StringUtils.isBlank(smtpAccountSettings.getHost())) {
                showDialog(SMTP_HOST_NOT_SET_DIALOG);
                throw new CancelSendingException();
            }
            
            // From and Sender are both the account address; the bcc-to-self copy goes to the
            // configured bcc address when one is set, otherwise back to this From address.
            InternetAddress fromAddress = new InternetAddress(accountSettings.getSender(), false);
            
            if (bccToSelfCheckBox.isChecked())
            {
                addRecipients(recipients, StringUtils.isNotBlank(accountSettings.getBccAddress()) ? 
                        new InternetAddress(accountSettings.getBccAddress()) : fromAddress);
            }
            
            MimeMessage message = new MimeMessage(MailSession.getDefaultSession());
            
            message.setFrom(fromAddress);

            message.setSender(fromAddress);

            // Bcc addresses and the bcc-to-self address are never written as headers; they reach
            // the server only through the recipients set passed to the sender.
            if (ArrayUtils.isNotEmpty(to)) {
                message.addRecipients(javax.mail.Message.RecipientType.TO, to);
            }

            if (ArrayUtils.isNotEmpty(cc)) {
                message.addRecipients(javax.mail.Message.RecipientType.CC, cc);
            }

            message.setSubject(subject, CharacterEncoding.UTF_8);

            message.setHeader("User-Agent", calvoriaConst.getUserAgent());
            
            message.setSentDate(new Date());
            
            // The message, body text and recipient set are captured for the background task; the
            // attachments map and checkbox states are read when it runs.
            es.submit(() -> {
                try {
                    buildSMIMEAndSend(message, body, recipients, signCheckBox.isChecked(), encryptCheckBox.isChecked());
                } catch (Exception e) {

                    /*
                     * Get the root cause...
                     */
                    Throwable rootCause = ExceptionUtils.getRootCause(e);

                    // When the exception has no cause, the exception itself is treated as the root
                    // cause.
                    if (rootCause == null) rootCause = e;

                    Throwable finalRootCause = rootCause;

                    // Order matters: the specific exception types are tested first, then an
                    // SSLException anywhere in the cause chain, then a cancelled password at the
                    // root, and anything else shows the root cause message.
                    runOnUiThread(() -> {
                        if (e instanceof MissingCertificateException) {
                            showNoCertificateForEmailMessage(((MissingCertificateException) e).getEmail());
                        } else if (e instanceof MissingGmailCertificateException) {
                            showNoCertificateForGmailMessage(((MissingGmailCertificateException) e).getEmail());
                        } else if (e instanceof MaxMessageSizeExceededException) {
                            showMaxMessageSizeExceededMessage((MaxMessageSizeExceededException) e);
                        } else if (e instanceof PersonalCertificateManager.SigningCertificateException) {
                            showSigningCertificateExceptionMessage(((PersonalCertificateManager.SigningCertificateException) e).getResId());
                        } else if (ExceptionUtils.indexOfType(e, SSLException.class) != -1) {
                            showSSLErrorMessage(e);
                        } else if (finalRootCause instanceof PasswordCanceledException) {
                            showPasswordCanceledExceptionMessage();
                        } else {
                            showErrorMessage(ExceptionUtils.getRootCauseMessage(e));
                        }
                    });
                }
                // Reached after success and after a handled failure, so the spinner is always
                // taken down once the task ends.
                dismissDialog(PROGRESS_DIALOG);
            });

        } catch (CancelSendingException e) {
            logger.warn("Sending canceled", e);
            dismissDialog(PROGRESS_DIALOG);
        } catch (Exception e) {
            logger.error("Error sending message", e);
            dismissDialog(PROGRESS_DIALOG);

            createAlert(R.string.compose_message_error_sending_title, 
                    StringUtils.defaultIfBlank(e.getMessage(), getString(R.string.compose_message_error_unknown))).show();
        }
    }

    /**
     * With no focused view, a new unattached View gives a null window token.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view == null) {
            view = new View(this);
        }
        IBinder binder = view.getWindowToken();
        inputMethodManager.hideSoftInputFromWindow(binder, 0);
    }

    private void showNoCertificateForEmailMessage(String email) {
        createNoCertificateForEmailDialog(email).show();
    }

    private void showNoCertificateForGmailMessage(String email) {
        createNoCertificateForGmailDialog(email).show();
    }

    private void showSigningCertificateExceptionMessage(int resid)
    {
        createAlert(R.string.compose_message_signer_certificate_error_title, resid).show();
    }

    /**
     * Prefers the message of the SSLException in the cause chain and falls back to the outer
     * exception's message when that is empty.
     */
    private void showSSLErrorMessage(Exception e) {
        SSLException sslException = MiscExceptionUtils.getCause(e, SSLException.class);

        String msg = null;

        if (sslException != null) {
            msg = sslException.getMessage();
        }

        createAlert(R.string.compose_message_ssl_error_title, getString(R.string.compose_message_ssl_error_msg,
                StringUtils.isEmpty(msg) ? e.getMessage() : msg)).show();
    }

    /**
     * Sizes are shown in rounded-down units, for example a 2,500,000-byte message against a
     * 2,097,152-byte limit reads as "2 MB" and "2 MB".
     */
    private void showMaxMessageSizeExceededMessage(MaxMessageSizeExceededException e) {
        createAlert(R.string.compose_message_error_max_size_exceeded_title, getString(R.string.compose_message_error_max_size_exceeded_msg,
                FileUtils.byteCountToDisplaySize(e.getMessageSize()), FileUtils.byteCountToDisplaySize(e.getMaxMessageSize()))).show();
    }

    private void showPasswordCanceledExceptionMessage() {
        createAlert(
                R.string.compose_message_preview_password_canceled_title,
                R.string.compose_message_preview_password_canceled_msg).show();
    }

    private void showErrorMessage(String msg) {
        createAlert(R.string.compose_message_error_sending_title,
                StringUtils.defaultIfBlank(msg, getString(R.string.compose_message_error_unknown))).show();
    }
    
    /**
     * Lines are normalized to CRLF before anything else so a signature covers the same bytes that
     * go on the wire; when both flags are set the message is signed first and the signed result is
     * then encrypted.
     */
    private MimeMessage createSMIMEMessage(MimeMessage message, Signer signer, 
            Set<X509Certificate> encryptionCertificates, boolean doSign, boolean doEncrypt)
    throws Exception
    {
        message = MailUtils.ensureLinesEndWithCRLF(message);
        
        SMIMEBuilder builder = new SMIMEBuilderImpl(message);
        
        if (doSign) {
            Log.d(TAG, "sign message");
            
            // A null signer with doSign set fails here rather than later inside the builder.
            Check.notNull(signer, "signer");
            
            Set<X509Certificate> signerCertificates = new HashSet<>();
            
            KeyAndCertificate keyAndCertificate = signer.getKeyAndCertificate();
            
            signerCertificates.add(keyAndCertificate.getCertificate());
            
            // The signer's chain, when present, is added with its own certificate so receivers can
            // build the path to it.
            CertPath certPath = signer.getCertPath();

            if (certPath != null) {
                signerCertificates.addAll(CertificateUtils.getX509Certificates(certPath.getCertificates()));
            }

            if (signerCertificates.size() > 0) {
                builder.addCertificates(signerCertificates);                            
            }
            
            Log.d(TAG, "add signer " + keyAndCertificate.getCertificate().toString());

            /*
             * The signer needs the private key
             */
            builder.addSigner(
                    keyAndCertificate.getPrivateKey(), 
                    keyAndCertificate.getCertificate(), 
                    smimeSettings.getSigningAlgorithm());
            
            builder.sign(smimeSettings.getSignMode());
        }

        if (doEncrypt) {
            // Every collected certificate becomes a recipient, using the recipient mode from the
            // S/MIME settings.
            for (X509Certificate certificate : encryptionCertificates)
            {                   
                builder.addRecipient(certificate, smimeSettings.getRecipientMode());
            }

            builder.encrypt(smimeSettings.getEncryptionAlgorithm());
        }

        return builder.buildMessage();
    }
    
    /**
     * Each address is looked up in its own transaction; the first address without any certificate
     * stops the whole lookup with an exception that carries that address, so nothing is sent
     * partly encrypted.
     */
    private void getEncryptionCertificates(Set<InternetAddress> recipients, Set<X509Certificate> encryptionCertificates)
    throws Exception
    {
        if (CollectionUtils.isNotEmpty(recipients)) 
        {
            Iterator<InternetAddress> iter = recipients.iterator();

            while (iter.hasNext()) 
            {
                InternetAddress recipient = iter.next();

                final String email = recipient.getAddress();

                /* 
                 * Look up the matching certificates within a transaction
                 */
                Callable<Set<X509Certificate>> callable = new Callable<Set<X509Certificate>>() {
                    @Override
                    public Set<X509Certificate> call() throws Exception {
                        return encryptionCertificateSelector.getMatchingCertificates(email);
                    }
                };

                Set<X509Certificate> certificates = transactionManager.callInTransaction(callable);

                if (CollectionUtils.isEmpty(certificates)) 
                {
                    logger.debug("Certificate not found for " + email);

                    if (gmailRecipient(recipient)) {
                        throw new MissingGmailCertificateException(email);
                    }
                    else {
                        throw new MissingCertificateException(email);
                    }
                }
                
                encryptionCertificates.addAll(certificates);
            }
        }
    }

    /**
     * Treats any address containing "gmail.com" as a Gmail recipient, which only selects which
     * missing-certificate dialog is shown.
     */
    private boolean gmailRecipient(InternetAddress address) {
        return address.getAddress().contains("gmail.com");
    }

    /**
     * With no attachments the body becomes plain text; otherwise a multipart is built with the
     * body first and one part per map entry in map iteration order.
     */
    private void addBodyAndAttachments(MimeMessage message, String body, Map<Uri, String> attachments) 
    throws MessagingException
    {
        if (attachments.size() > 0) 
        {
            MimeMultipart mp = new MimeMultipart();
            MimeBodyPart mbp1 = new MimeBodyPart();

            mbp1.setText(body, BodyPartUtils.charsetForBody(body));
            mp.addBodyPart(mbp1);

            Iterator<Entry<Uri, String>> iter = attachments.entrySet().iterator();

            while (iter.hasNext())
            {
                Entry<Uri, String> entry = iter.next();

                MimeBodyPart attachmentBodyPart = new MimeBodyPart();

                Uri uri = entry.getKey();
                String filename = entry.getValue();

                String mimeType = contentResolver.getType(uri);

                // When the provider reports no type or the generic octet-stream, the type is
                // guessed from the file name instead.
                if (StringUtils.isEmpty(mimeType) || StringUtils.equalsIgnoreCase(mimeType, "application/octet-stream"))
                {
                    mimeType = AndroidMimeUtils.getMimeType(filename);
                }

                DataSource dataSource = new ContentResolverDataSource(contentResolver, uri, filename, mimeType);

                attachmentBodyPart.setDataHandler(new DataHandler(dataSource));
                attachmentBodyPart.setFileName(filename);
                mp.addBodyPart(attachmentBodyPart);
            }

            message.setContent(mp);
        }
        else {
            message.setText(body, BodyPartUtils.charsetForBody(body));
        }

        // Updates the derived headers so the message can be written or wrapped in S/MIME next.
        message.saveChanges();
    }   
    
    /**
     * Certificates are gathered before any message content is built, so a missing certificate
     * fails fast; the personal encryption certificate is added only after the recipients'
     * certificates are all found, so the sender can also decrypt the sent message.
     */
    private MimeMessage buildSMIME(MimeMessage message, String body, Set<InternetAddress> recipients, boolean doSign, boolean doEncrypt)
            throws Exception
    {
        Set<X509Certificate> encryptionCertificates = new HashSet<>();
        
        if (doEncrypt) {
            getEncryptionCertificates(recipients, encryptionCertificates);
        }
        
        Signer signer = null;
        
        if (doSign) {
            signer = personalCertificateManager.getSigner();

            Check.notNull(signer, "signer");
        }

        if (doEncrypt)
        {
            /* 
             * Add the personal encryption certificate AFTER we check the availability of the 
             * other encryption certificates
             */
            X509Certificate personalEncryptionCertificate = personalCertificateManager.getPersonalEncryptionCertificate(true);

            if (personalEncryptionCertificate != null) {
                encryptionCertificates.add(personalEncryptionCertificate);
            }
        }

        /*
         * We need a valid message object before invoking createSMIMEMessage. Try to add the
         * attachments
         */
        addBodyAndAttachments(message, body, attachments);

        // Without sign or encrypt the plain message with its body and attachments goes out
        // unchanged.
        if (doSign || doEncrypt)
        {
            message = createSMIMEMessage(message, signer, encryptionCertificates, doSign, doEncrypt);
        }
        
        // The setting is multiplied by SizeUtils.KB; a setting of 0 or less gives a limit of 0 or
        // less and skips the check.
        long maxMessageSize = (long)systemSettings.getMaxMessageSize() * SizeUtils.KB;

        Log.d(TAG, "maxMessageSize " + maxMessageSize);

        if (maxMessageSize > 0)
        {
            /*
             * Check message size
             */
            CountingOutputStream output = new CountingOutputStream(new NullOutputStream());

            Log.d(TAG, "message.writeTo");

            message.writeTo(output);

            if (output.getByteCount() > maxMessageSize) {
                throw new MaxMessageSizeExceededException(output.getByteCount(), maxMessageSize);
            }
        }

        return message;
    }
    /**
     * Errors from buildSMIME propagate to the executor task, which shows the matching dialog;
     * errors from the actual send are shown as toasts here and not rethrown.
     */
    private void buildSMIMEAndSend(MimeMessage message, String body, Set<InternetAddress> recipients, boolean doSign, boolean doEncrypt) throws Exception {

      MimeMessage msg = buildSMIME(message,body,recipients,doSign,doEncrypt);

      try {

        if (smtpAccountSettings.isGMail()) {
          // Gmail accounts go through the OAuth sender, all others through the JavaMail sender,
          // which also gets the recipient set including Bcc.
          toast(R.string.sending_gmail);

          oAuthSender.sendOAuth(ComposeMessageActivity.this, msg);
        }
        else {
          toast(R.string.compose_message_wait_while_sending);

          javamailSender.send(ComposeMessageActivity.this, msg, recipients);
        }
      }
      catch(AuthenticationFailedException e) {
        toast(e.getMessage());
      }
      catch(Exception e) {
        Log.e(TAG, e.getMessage());

        toast(R.string.compose_message_error_unknown);
      }
    }

    private void toast(int id) {
        toast(getString(id));
    }

    /**
     * Toasts must be shown on the main thread, so calls from the executor are posted there and
     * calls already on it run at once.
     */
    private void toast(String msg) {

        if (Looper.getMainLooper().isCurrentThread()) {
            _toast(msg);
        } else {
            runOnUiThread(() -> _toast(msg));
        }
    }

    private void _toast(String msg) {
        Toast.makeText(ComposeMessageActivity.this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Drafts are always encrypted to the personal encryption certificate and never signed; without
     * that certificate nothing is written and the task shows a dedicated alert.
     */
    private void saveEmail(Uri uri, MimeMessage message, String body) throws Exception {

        X509Certificate personalEncryptionCertificate = personalCertificateManager.getPersonalEncryptionCertificate(true);

        if (personalEncryptionCertificate == null) {
            throw new MissingPersonalCertificateException();
        }

        addBodyAndAttachments(message, body, attachments);

        /*
         * Encrypt the draft with the personal encryption certificate
         */
        message = createSMIMEMessage(message, null, Collections.singleton(personalEncryptionCertificate), false, true);

        // Opens the picked document for writing, and both the descriptor and the stream are closed
        // even if writing fails.
        try (ParcelFileDescriptor pfd = getContentResolver().
                openFileDescriptor(uri, "w");

        FileOutputStream fileOutputStream =
                new FileOutputStream(pfd.getFileDescriptor())) {

            MailUtils.writeMessage(message, fileOutputStream);
        }

        // The document URI is stored in the system settings and saved only after the file has been
        // written.
        systemSettings.setDraftDir(uri);

        systemSettings.save();
    }

    /**
     * Reads a MIME message from the chosen URI on a background thread and passes it through the
     * message handler chain before the fields are filled on the UI thread.
     */
    private class LoadEmailTask extends SafeAsyncTask<MimeMessage>
    {
        private final State state = new StateImpl();
        private final Uri uri;

        public LoadEmailTask(Uri uri) {
            this.uri = uri;
        }

        @Override
        protected void onPreExecute()
        {
            showDialog(PROGRESS_DIALOG);
        }

        @Override
        public MimeMessage call() throws Exception {

            MimeMessage message;

            try (InputStream is = contentResolver.openInputStream(uri)) {
                message = new MimeMessage(MailSession.getDefaultSession(), is);
            }

            // The handler chain may return a different message than it was given, and that
            // returned message is what initFromDraft receives.
            return messageHandlerChain.handleMessage(message, state);
        }

        @SuppressWarnings("unchecked")
        private List<SMIMELayerInfo> getSMIMELayers(State state) {
            return (List<SMIMELayerInfo>)state.get("com.calvoria.android.common.mail.handler.SMIMEMessageHandler#Layers", List.class);
        }

        @Override
        protected void onSuccess(MimeMessage message) {
            initFromDraft(message);
        }

        /**
         * Runs after success or failure; a failure dismissing the dialog is reported like a load
         * failure.
         */
        @Override
        protected void onFinally() {
            try {
                DialogUtils.dismiss(progressDialog);
            } catch (Exception e) {
                onException(e);
            }
        }

        @Override
        protected void onException(Exception e) {
            logger.error("Error loading draft", e);

            createAlert(R.string.compose_message_error_loading_draft_title,
                    getString(R.string.compose_message_error_loading_draft_msg, e.getMessage())).show();
        }
    }

    /**
     * Runs saveEmail in the background with headers and body captured on the UI thread when the
     * save was started.
     */
    private class SaveEmailTask extends SafeAsyncTask<Void>
    {
        private final Uri uri;
        private final MimeMessage message;
        private final String body;

        SaveEmailTask(Uri uri, MimeMessage message, String body)
        {
            this.uri = uri;
            this.message = message;
            this.body = body;
        }

        @Override
        protected void onPreExecute()
        {
            showDialog(PROGRESS_DIALOG);
        }

        @Override
        public Void call() throws Exception {

            saveEmail(uri, message, body);

            return null;
        }

        @Override
        protected void onSuccess(Void param) {

            Toast.makeText(ComposeMessageActivity.this, getString(R.string.compose_message_draft_saved, uri.getPath()), Toast.LENGTH_LONG).show();

            // The dirty flag is cleared only after a successful write, so a failed save still asks
            // again on back.
            setDraftNeedsSaving(false);
        }

        @Override
        protected void onFinally() {
            try {
                DialogUtils.dismiss(progressDialog);
            } catch (Exception e) {
                onException(e);
            }
        }

        @Override
        protected void onException(Exception e) {

            logger.error("Error saving draft", e);

            if (e instanceof MissingPersonalCertificateException) {
                createAlert(R.string.compose_message_no_personal_encryption_certificate_title,
                        R.string.compose_message_no_personal_encryption_certificate_msg).show();
            }
            else {
                createAlert(R.string.compose_message_error_saving_draft_title,
                        getString(R.string.compose_message_error_saving_draft_msg, e.getMessage())).show();
            }
        }
    }

    private class MissingPersonalCertificateException extends Exception {
    }

    /**
     * When there are unsaved changes the flag is cleared before the dialog is shown, so a second
     * back press closes the screen without asking again.
     */
    private final OnBackPressedCallback  callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (draftNeedsSaving) {
                setDraftNeedsSaving(false);
                showDialog(MESSAGE_CHANGED_DIALOG);
            }
            else {
                finish();
            }
        }
    };

    /**
     * Carries the measured size and the limit, both in bytes, to the message built by
     * showMaxMessageSizeExceededMessage.
     */
    private class MaxMessageSizeExceededException extends Exception
    {
        final long messageSize;
        final long maxMessageSize;

        MaxMessageSizeExceededException(long messageSize, long maxMessageSize) {
            this.messageSize = messageSize;
            this.maxMessageSize = maxMessageSize;
        }

        long getMessageSize() {
            return messageSize;
        }

        long getMaxMessageSize() {
            return maxMessageSize;
        }
    }

    /**
     * Marks a send stopped by validation after its dialog has already been shown.
     */
    private class CancelSendingException extends Exception {
    }

    /**
     * Carries the Gmail address that has no encryption certificate so the dialog can name it.
     */
    private class MissingGmailCertificateException extends Exception {
        final String email;
        MissingGmailCertificateException(String email) {
            this.email = email;
        }

        String getEmail()
        {
            return email;
        }
    }

    /**
     * Carries the address that has no encryption certificate so the dialog can name it and prefill
     * the search.
     */
    private class MissingCertificateException extends Exception {
        final String email;
        MissingCertificateException(String email) {
            this.email = email;
        }

        String getEmail()
        {
            return email;
        }
    }

    /**
     * Each constant lists the menu item ids it hides; NORMAL lists none, SIMPLE hides attachment,
     * load, save and attach-certificate.
     */
    public enum Mode
    {
        NORMAL,
        SIMPLE(
                R.id.compose_message_add_attachment_menuitem, 
                R.id.compose_message_load_email_menuitem,
                R.id.compose_message_save_email_menuitem,
                R.id.compose_message_attach_my_certificate_menuitem
                );
        
        private final Set<Integer> invisibleMenuItems = new HashSet<>();
        
        /**
         * The set is filled once per constant from the ids given to the constructor and shared by
         * every caller of getInvisibleMenuItems.
         */
        private Mode(int ... itemsToBeHidden)
        {
            for (int itemMenuId : itemsToBeHidden)
            {
                invisibleMenuItems.add(itemMenuId);
            }
        }

        Set<Integer> getInvisibleMenuItems() {
            return invisibleMenuItems;
        }
    }
}
