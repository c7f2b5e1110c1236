/*
 * Displays one MIME message, taken either from state retained across a configuration change or
 * from the launching intent, which LoadMessageTask resolves and passes through the injected
 * message handler chain. showMessage then scans the message's parts into a fresh cached message
 * and renders them. Text and HTML bodies each get their own WebView inside bodyGroup, while every
 * other part, and any part marked as attachment, is listed in the attachments view with preview
 * and save actions that work on cache URIs. Menu actions switch between the text and HTML
 * alternatives, re-render with network loads allowed, copy the text, and build reply or forward
 * messages that are cached and handed to the compose activity.
 */
package com.calvoria.android.application.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.calvoria.android.application.CipherMailTargetPlatform;
import com.calvoria.android.application.CalvoriaConst;
import com.calvoria.android.application.R;
import com.calvoria.android.application.robo.SafeAsyncTask;
import com.calvoria.android.application.settings.AccountSettings;
import com.calvoria.android.application.settings.SystemSettings;
import com.calvoria.android.common.cache.CachedMessage;
import com.calvoria.android.common.cache.CachedPart;
import com.calvoria.android.common.cache.MessageCache;
import com.calvoria.android.common.cache.MessageCacheException;
import com.calvoria.android.common.mail.AndroidMimeUtils;
import com.calvoria.android.common.mail.MailResolver;
import com.calvoria.android.common.provider.MessageCacheContentProvider;
import com.calvoria.android.common.util.FinishActivityException;
import com.calvoria.android.common.util.IntentBuilder;
import com.calvoria.android.common.util.WebViewUtils;
import com.calvoria.android.common.view.AttachmentsView;
import com.calvoria.android.common.view.DialogUtils;
import com.calvoria.android.common.view.HeadersView;
import com.calvoria.android.common.view.OnSelectAttachmentListener;
import com.calvoria.android.common.view.SMIMEInfoView;
import com.calvoria.android.common.view.UnscollableScrollView;
import com.j256.ormlite.misc.TransactionManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.ParseException;

import mitm.common.mail.AlternativePart;
import mitm.common.mail.AlternativePartScanner;
import mitm.common.mail.BodyPartUtils;
import mitm.common.mail.ForwardBuilder;
import mitm.common.mail.PartException;
import mitm.common.mail.PartScanner;
import mitm.common.mail.ReplyBuilder;
import mitm.common.mail.handler.MessageHandlerChain;
import mitm.common.security.KeyAndCertStore;
import mitm.common.security.certificate.validator.PKITrustCheckCertificateValidatorFactory;
import mitm.common.security.smime.handler.SMIMELayerInfo;
import mitm.common.util.Check;
import mitm.common.util.CollectionUtils;
import mitm.common.util.MiscStringUtils;
import mitm.common.util.State;
import mitm.common.util.StateImpl;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewMessageActivity extends Hilt_ViewMessageActivity
{
    private static final Logger logger = LoggerFactory.getLogger(ViewMessageActivity.class);

    /**
     * Keys under which onRetainCustomNonConfigurationInstance stores the decoded message, S/MIME
     * layers, chosen alternative and network-load flag; onCreate reads them back, so a
     * configuration change does not reload and re-decode the message.
     */
    private static final String MESSAGE_STATE = "message";
    private static final String LAYERS_STATE = "layers";
    private static final String ALTERNATIVE_STATE = "alternative";
    private static final String BLOCK_NETWORK_LOADS_STATE = "blockNetworkLoads";

    /**
     * Extra key under which onSaveAttachmentClicked adds the attachment's cache URI to the
     * create-document intent.
     */
    private static final String CACHED_ATTACHMENT_EXTRA_NAME = "cachedAttachment";

    /*
     * Alert dialog when no preview application is found for the Uri
     */
    private static final int PREVIEW_NOT_AVAILABLE = 0;
    /**
     * Dialog ids passed to showDialog and mapped to dialogs in onCreateDialog; they must stay
     * distinct because the switch there picks the dialog by id alone.
     */
    private static final int PREVIEW_ERROR = 1;
    private static final int LOAD_EXTERNAL_RESOURCES_WARNING = 2;

    private static final int LOAD_PROGRESS = 3;

    /**
     * Request code for the create-document activity; onActivityResult routes results with this
     * code to saveAttachment.
     */
    private static final int SAVE_FILE_ACTIVITY_RESULT = 0;

    /**
     * Depth limit handed to AlternativePartScanner when it scans the message's part tree.
     */
    private final int MAX_DEPTH = 32;

    /**
     * Limit of 32 * 1024 = 32768, passed to MiscStringUtils.restrictLength for each text/plain
     * body before it is linkified and rendered.
     */
    private final int MAX_BODY_LENGTH = 32 * 1024;

    /* 
     * Block network loads that could compromise security 
     */
    private boolean blockNetworkLoads = true;

    /**
     * WebViews for the bodies currently shown. addBodyAndAttachments replaces both lists,
     * onSelectText walks them, and onPrepareOptionsMenu shows the external-resources item only
     * while the HTML list is non-empty. Both lists are null until the first rendering.
     */
    private List<WebView> textBodyViews;
    private List<WebView> htmlBodyViews;

    /**
     * Static copy of the injected cache, assigned in onCreate and returned by getMessageCache; it
     * holds the instance set by the most recently created activity.
     */
    static MessageCache staticMessageCache;

    /**
     * Colors and page template chosen by setNightMode; only addTextPart applies them, to
     * text/plain bodies.
     */
    private String bgColor;
    private String textColor;
    private String template;

    /**
     * Matches src attributes whose quoted value starts with cid:, ignoring case. Group 1 holds
     * src, the equals sign, the opening quote and any spaces, and group 2 holds the cid value with
     * its closing quote, so addHTMLPart can insert the cache URI between the two groups.
     */
    private static final Pattern BODY_CID_PATTERN = Pattern.compile("(?i)(src\\s*=\\s*[\"']\\s*)(cid:[^\"']*[\"'])");

    /**
     * The decoded message being shown, set from retained state or by LoadMessageTask after the
     * handler chain has processed it; every rescan, reply and forward reads it.
     */
    private MimeMessage message;

    /**
     * Which body alternative the scanner prefers. It is restored from state, otherwise taken from
     * the system default, and flipped by toggleTextHTML.
     */
    protected AlternativePart alternative;

    /**
     * Cache holding the parts of the current rendering; a new one is created before every scan, so
     * URIs built from it refer to the parts of the latest scan.
     */
    private CachedMessage cachedMessage;
    /**
     * Caches holding the built reply and forward messages; each reply or forward creates a new
     * one, and the compose activity receives URIs into it.
     */
    private CachedMessage cachedReplyMessage;
    private CachedMessage cachedForwardMessage;

    /**
     * S/MIME layer information produced by the handler chain; when it is null, the S/MIME info
     * view is hidden.
     */
    private List<SMIMELayerInfo> layers;

    /**
     * Set from the last layer's decryption-key-not-found flag; when it is true, every attachment's
     * preview button is disabled, while saving stays available.
     */
    private boolean disablePreview;
    /**
     * Cache URI of the attachment the user chose to save, kept across the create-document round
     * trip because saveAttachment copies from it.
     */
    private Uri cachedAttachmentUri;

    /**
     * Runs reply building off the UI thread; the pool creates threads on demand.
     */
    private final ExecutorService es = Executors.newCachedThreadPool();

    @Inject
    LayoutInflater layoutInflater;

    @Inject
    MessageHandlerChain messageHandlerChain;

    @Inject
    MessageCache messageCache;

    @Inject
    TransactionManager transactionManager;

    @Inject
    KeyAndCertStore keyAndCertStore;

    @Inject
    SystemSettings systemSettings;

    @Inject
    AccountSettings accountSettings;

    @Inject
    MailResolver mailResolver;

    @Inject
    PKITrustCheckCertificateValidatorFactory certificateValidatorFactory;

    @Inject
    CalvoriaConst calvoriaConst;

    @Inject
    IntentBuilder intentBuilder;

    @Inject
    ContentResolver contentResolver;

    protected UnscollableScrollView unscollableScrollView;
    protected ViewGroup bodyGroup;
    protected HeadersView headersView;
    protected SMIMEInfoView smimeInfoView;
    protected AttachmentsView attachmentsView;
    /**
     * Set by scanMessage from the scanner's result; it controls whether the text/HTML toggle menu
     * item is visible.
     */
    protected boolean alternativePartFound;

    public ViewMessageActivity() {
    }

    /**
     * Returns the cache stored by the latest onCreate, or null before any instance has been
     * created.
     */
    public static MessageCache getMessageCache() {
        return staticMessageCache;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_message);

        unscollableScrollView = findViewById(R.id.view_message_unscollablescrollview);
        bodyGroup = findViewById(R.id.view_message_body_group);
        headersView = findViewById(R.id.view_message_headersView);
        smimeInfoView = findViewById(R.id.view_message_smimeInfoView);
        attachmentsView = findViewById(R.id.view_message_attachmentsView);

        // Must run before any body is rendered, because addTextPart formats the template and
        // colors set here.
        setNightMode();

        staticMessageCache = messageCache;

        smimeInfoView.setTransactionManager(transactionManager);
        smimeInfoView.setKeyAndCertStore(keyAndCertStore);
        smimeInfoView.setCertificateValidatorFactory(certificateValidatorFactory);

        // Both listeners receive the part's cache URI and file name from the attachments view.
        attachmentsView.setPreviewListener(previewAttachmentListener);
        attachmentsView.setSaveListener(saveAttachmentListener);

        Intent intent = getIntent();

        // Non-null only after a configuration change, when it holds the State built in
        // onRetainCustomNonConfigurationInstance.
        State state = (State) getLastCustomNonConfigurationInstance();

        if (state != null) {
            message = state.get(MESSAGE_STATE, MimeMessage.class);
            loadLayersFromState(state);
            alternative = state.get(ALTERNATIVE_STATE, AlternativePart.class);
            // Only a stored FALSE turns network loads on; a missing value or TRUE keeps them
            // blocked, so the default stays the restrictive one.
            blockNetworkLoads = !Boolean.FALSE.equals(state.get(BLOCK_NETWORK_LOADS_STATE, Boolean.class));
        }

        // Covers both a fresh start and a retained state that holds no alternative.
        if (alternative == null) {
            alternative = systemSettings.getDefaultAlternativePart();
        }

        // Created before showMessage or the load task runs, because scanMessage adds every part to
        // this cache.
        cachedMessage = messageCache.createCachedMessage();
        
        // A retained message is already decoded, so it is rendered directly; a failure shows a
        // warning and closes the activity.
        if (message != null) {
            try {
                showMessage();
            }
            catch (Exception e) {
                logger.error("Error showing message", e);
                SimpleMessageBoxActivity.showWarnMessageBox(this, R.string.view_message_error_reading_message_title,
                        getString(R.string.view_message_error_reading_message, e.getMessage()));

                finish();
            }                    
        }
        else {
            // Otherwise LoadMessageTask resolves the message from the launching intent, and its
            // onFinally renders it.
            try {
                new LoadMessageTask(intent).execute();                
            }
            catch (Throwable t1) {
                logger.error("There was an error while loading the message", t1);
            }
        }
    }

    /**
     * uiMode masked with UI_MODE_NIGHT_MASK equals UI_MODE_NIGHT_YES only in night mode, and any
     * other value counts as day. Night mode therefore gives white text (#ffffff) on black
     * (#000000), and day mode gives black on white.
     */
    private void setNightMode() {
        boolean dayTime = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) !=
                Configuration.UI_MODE_NIGHT_YES;

        bgColor = dayTime ? "#ffffff" : "#000000";
        textColor = dayTime ? "#000000" : "#ffffff";
        // The three %s slots take, in order, the text color, the background color and the body
        // HTML, matching the String.format call in addTextPart.
        template = "<html><head><style type=\"text/css\">body{color: %s; background-color: %s;}</style></head>" +
                "<body>%s</body></html>";
    }

    private void loadLayersFromState(State state) {
        // Raw List read of the value stored by onRetainCustomNonConfigurationInstance, which may
        // be null.
        layers = state.get(LAYERS_STATE, List.class);
    }

    @Override
    public State onRetainCustomNonConfigurationInstance() {
        State state = new StateImpl();

        // Each value stored here is read back under the same key in onCreate, so any value added
        // here must also be restored there.
        state.set(MESSAGE_STATE, message);
        state.set(LAYERS_STATE, layers);
        state.set(ALTERNATIVE_STATE, alternative);
        state.set(BLOCK_NETWORK_LOADS_STATE, blockNetworkLoads);

        return state;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Ids not listed here return null, so no dialog is created for them.
        switch(id)
        {

        case PREVIEW_NOT_AVAILABLE:
            return createAlert(R.string.view_message_preview_not_available);
        case PREVIEW_ERROR:
            return createAlert(R.string.view_message_preview_error);
        case LOAD_EXTERNAL_RESOURCES_WARNING:
            return createLoadExternalResourcesWarning();
        case LOAD_PROGRESS:
            return createProgressDialog();
        }
        return null;
    }

    private Dialog createAlert(int msgID)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.drawable.alert_dialog_icon);

        builder.setTitle(R.string.view_message_alert_title);

        String msg = getString(msgID);

        builder.setMessage(msg);

        return builder.create();        
    }

    private Dialog createLoadExternalResourcesWarning()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.drawable.alert_dialog_icon);

        builder.setTitle(R.string.view_message_load_external_resources_warning_title);

        builder.setMessage(R.string.view_message_load_external_resources_warning);

        // Only the positive button reloads the message with network loads allowed; the negative
        // button just closes the dialog.
        builder.setPositiveButton(R.string.view_message_load_external_resources_warning_pos, new DialogInterface.OnClickListener() 
        {        
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
                loadExternalResources();
            }
        })
        .setNegativeButton(R.string.view_message_load_external_resources_warning_neg, new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int which) 
            {
            }
        });

        return builder.create();
    }

    private Dialog createProgressDialog()
    {
        /*
         * A new progressDialog is created each time the dialog is requested
         */
        progressDialog = new ProgressDialog(this);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getText(R.string.view_message_wait_while_loading));
        return progressDialog;
    }    

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.view_message_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        MenuItem loadExternalItem = menu.findItem(R.id.view_message_load_external_resources_menuitem);

        // External resources can be loaded only while the HTML alternative is selected.
        loadExternalItem.setEnabled(alternative == AlternativePart.HTML);
        
        MenuItem showHideRawHeadersItem = menu.findItem(R.id.view_message_show_hide_raw_headers);
        
        // The listener is reattached each time the menu is prepared, and it consumes the click by
        // returning true.
        showHideRawHeadersItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() 
        {            
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                headersView.toggleRawHeaders();
                return true;
            }
        });
        
        MenuItem messageItem = menu.findItem(R.id.view_message_toggle_text_html_menuitem);

        // Hidden unless the last scan found an alternative part, so toggleTextHTML, and with it
        // reloadMessage, can only be reached after a rendering has created the body lists.
        messageItem.setVisible(alternativePartFound);

        loadExternalItem = menu.findItem(R.id.view_message_load_external_resources_menuitem);

        // Visible only when at least one HTML body is shown, which also keeps
        // loadExternalResources from running before the first rendering.
        loadExternalItem.setVisible(CollectionUtils.isNotEmpty(htmlBodyViews));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();

        // Handled items return true; anything else goes to the superclass.
        if (itemId == R.id.view_message_toggle_text_html_menuitem) {
            toggleTextHTML();
        }
        else if (itemId == R.id.view_message_load_external_resources_menuitem) {
            showDialog(LOAD_EXTERNAL_RESOURCES_WARNING);
        }
        else if (itemId == R.id.view_message_reply) {
            reply(false);
        }
        else if (itemId == R.id.view_message_replyAll) {
            reply(true);
        }
        else if (itemId == R.id.view_message_forward) {
            forward();
        }
        else if (itemId == R.id.view_message_selectText) {
            onSelectText();
        }
        else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for the save request go to saveAttachment, which returns early when no data
        // Intent came back.
        switch (requestCode) {
        case SAVE_FILE_ACTIVITY_RESULT:
            saveAttachment(data);
            break;
        default:
            // we should never get here
            break;
        }
    }    
    
    /**
     * Renders the current message. scanMessage fills cachedMessage, the headers and S/MIME layers
     * are shown, and then bodies and attachments are added from the cached parts. It must run
     * after message is set and cachedMessage is created.
     */
    private void showMessage() throws MessagingException, IOException, PartException
    {
        scanMessage(message);
        
        headersView.setMimeMessage(message);
        
        if (layers != null)
        {
            smimeInfoView.setSMIMELayers(layers);
            
            /*
             * decryptionKeyNotFound will only be true if the message was encrypted 
             */
            SMIMELayerInfo sMIMELayerInfo = layers.get(layers.size() - 1);
            
            // The last element of layers decides; with a single layer, that is the only one.
            disablePreview = sMIMELayerInfo.isDecryptionKeyNotFound();
        }
        else {
            smimeInfoView.setVisibility(View.GONE);
        }
            
        // Bodies and attachments are added after disablePreview is set, so the attachment preview
        // buttons take its value.
        addBodyAndAttachments();
        
        /*
         * Menu items might need updating.
         */
        invalidateOptionsMenu();
    }
    
    /**
     * Walks the message's part tree and adds each part the scanner reports to cachedMessage; a
     * part that fails to cache is logged, and the listener still returns true.
     */
    private void scanMessage(MimeMessage message) throws MessagingException, IOException, PartException
    {
        PartScanner.PartListener partListener = new PartScanner.PartListener() {
            @Override
            public boolean onPart(Part parent, Part part, Object context) {
                try {
                    cachedMessage.addPart(part);
                }
                catch (MessageCacheException e) {
                    logger.error("Error adding part", e);
                }
                
                return true;
            }
        };
        
        AlternativePartScanner partScanner = new AlternativePartScanner(partListener, MAX_DEPTH, alternative);

        partScanner.scanPart(message);
        
        alternativePartFound = partScanner.isAlternativeFound();
    }

    private void toggleTextHTML()
    {
        // Any value other than HTML switches to HTML, so TEXT goes to HTML and HTML goes to TEXT.
        if (alternative == AlternativePart.HTML) {
            /*
             * Toggle between text/plain and text/html
             */
            alternative = AlternativePart.TEXT;
        }
        else {
            alternative = AlternativePart.HTML;
        }

        reloadMessage();
    }
    
    /**
     * Re-renders the same message from scratch: a new cache, then an empty body group, attachment
     * list and WebView lists, then a fresh scan and rendering. It calls clear on textBodyViews and
     * htmlBodyViews, so a previous addBodyAndAttachments must have created them. Errors are shown
     * in a message box, and the activity stays open.
     */
    private void reloadMessage()
    {
        /*
         * Just create a new cache
         */
        cachedMessage = messageCache.createCachedMessage();
        
        bodyGroup.removeAllViews();
        
        attachmentsView.clear();
        
        textBodyViews.clear();
        htmlBodyViews.clear();

        try {
            scanMessage(message);
            
            addBodyAndAttachments();
        }
        catch (Exception e) {
            logger.error("Error while scanning message", e);
            
            SimpleMessageBoxActivity.showWarnMessageBox(this, R.string.view_message_error_reading_message_title,
                    getString(R.string.view_message_error_reading_message, e.getMessage()));
        }
    }    
    
    private void loadExternalResources() {
        // Cleared before reloadMessage so that initWebView gives every new WebView network access;
        // the flag is also retained across configuration changes.
        blockNetworkLoads = false;
        
        reloadMessage();
    }
    
    /**
     * Applied to each body WebView before content is loaded, so each view keeps the
     * blockNetworkLoads value that held when it was created.
     */
    private void initWebView(WebView webView) {
        webView.setVerticalScrollBarEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        
        WebSettings webSettings = webView.getSettings();
        
        /*
         * Don't enable JavaScript
         */
        webSettings.setJavaScriptEnabled(false);
        /*
         * Don't use the cache
         */
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        /*
         * Allow zooming with pinch gesture
         */
        webSettings.setBuiltInZoomControls(true);
        /*
         * Load images automatically
         */
        webSettings.setLoadsImagesAutomatically(true);
        
        /*
         * Network loads stay blocked until the user chooses to load external resources
         */
        webSettings.setBlockNetworkLoads(blockNetworkLoads);
        
        // Every navigation inside a body, such as a tapped link, is handed to the system as an
        // ACTION_VIEW intent, and returning true keeps the WebView itself on the message. If no
        // app can open the URL, the error is only logged.
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                try {
                    Intent show = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    
                    startActivity(show);
                }
                catch(Exception e) {
                    logger.error("Error activating URL: " + url, e);
                }

                return true;
            }
        });        
    }
    
    /**
     * Loads an HTML body into a new WebView, rewriting cid: references to cache URIs so inline
     * parts load through the cache content provider. The HTML is used as sent, without the color
     * template; on a read error, the error text is shown in its place.
     */
    private void addHTMLPart(CachedPart cachedPart)
    {
        String body;
        
        try {
            // The cast expects the part content to be a String; a ClassCastException lands in the
            // catch below like any other read failure.
            body = (String) cachedPart.getPart().getContent();
            
            // URI of the cached message as a whole, built from its id without naming a part.
            Uri uri = MessageCacheContentProvider.buildPartUri(cachedMessage.getId());
            
            // rewrite cid: to uri/cid where uri is the cache URI of the part

            Matcher matcher = BODY_CID_PATTERN.matcher(body);
            
            // For src="cid:img1", group 1 is src=" and group 2 is cid:img1", so the result is
            // src="URI/cid:img1", where URI is the string form of the message's cache URI.
            body = matcher.replaceAll("$1" + uri + "/$2");
        }
        catch(Exception e) {
            logger.error("Error getting content.", e);
            
            body = getString(R.string.view_message_error_html, e.getMessage());
        }
        
        // create separate view so we can have borders between the body parts
        
        View htmlView = layoutInflater.inflate(R.layout.view_message_html_view, null);

        WebView htmlWebView = htmlView.findViewById(R.id.view_message_html_view_body);
        
        initWebView(htmlWebView);

        /*
         * mime type, history URL, charset
         */
        htmlWebView.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null);
        
        // Views are added in part order, so bodies appear in the order the scanner reported them.
        bodyGroup.addView(htmlView);

        // Recorded so that onSelectText can copy from this view and the external-resources menu
        // item becomes visible.
        htmlBodyViews.add(htmlWebView);
    }
    
    /**
     * Renders a text/plain body as HTML in a WebView. The text is length-limited, then links,
     * email addresses, phone numbers and map addresses are linkified, the spans are converted to
     * HTML, and the result is wrapped in the day or night color template.
     */
    private void addTextPart(CachedPart cachedPart)
    {
        String body;
        
        try {
            body = (String) cachedPart.getPart().getContent();
        }
        catch(Exception e) {
            logger.error("Error getting content.", e);
            
            body = getString(R.string.view_message_error_text, e.getMessage());
        }
        
        // The limit is MAX_BODY_LENGTH characters, and the body-too-long string is passed for text
        // that exceeds it.
        String strippedBody = MiscStringUtils.restrictLength(body, MAX_BODY_LENGTH, true, 
                getString(R.string.view_message_body_too_long));                    

        Spannable withLinks = new SpannableString(strippedBody);
        
        Linkify.addLinks(withLinks, Linkify.ALL);
        
        // Html.toHtml turns the Linkify spans into anchor tags and escapes the text, so the body
        // can use the same WebView setup as HTML parts.
        String html = Html.toHtml(withLinks);            

        // create separate view so we can have borders between the body parts
        
        View textView = layoutInflater.inflate(R.layout.view_message_html_view, null);

        WebView textWebView = textView.findViewById(R.id.view_message_html_view_body);
        
        initWebView(textWebView);

        /*
         * mime type, history URL, charset
         */
        textWebView.loadDataWithBaseURL(null, String.format(template, textColor, bgColor, html),
                "text/html", "UTF-8", null);
        
        bodyGroup.addView(textView);

        textBodyViews.add(textWebView);
    }
    
    /**
     * Select and copy all the text from the textView's 
     */
    private void onSelectText() 
    {
        // Scrolling is disabled while text is selected, and dispatchTouchEvent turns it back on at
        // the next ACTION_UP.
        unscollableScrollView.setDisableScroll(true);

        if (CollectionUtils.isNotEmpty(textBodyViews)) {
            for (WebView webView : textBodyViews) {
                WebViewUtils.selectAndCopyText(webView);
            }
        }
        
        if (CollectionUtils.isNotEmpty(htmlBodyViews)) {
            for (WebView webView : htmlBodyViews) {
                WebViewUtils.selectAndCopyText(webView);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A finger lift anywhere in the activity re-enables scrolling, ending the selection state
        // set by onSelectText; the event is still dispatched as usual.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            unscollableScrollView.setDisableScroll(false);
        }            

        return super.dispatchTouchEvent(event);
    }    
    
    /**
     * A missing viewer app shows the PREVIEW_NOT_AVAILABLE dialog; any other failure shows
     * PREVIEW_ERROR.
     */
    private void onPreviewAttachmentClicked(Uri uri, String fileName) {
        try {
            startActivity(intentBuilder.buildActionViewIntent(uri, fileName, false));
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
     * Copies the cached attachment to the document the user created. The target is the URI in data
     * and the source is cachedAttachmentUri, set by onSaveAttachmentClicked, so this must follow
     * that call. Any failure shows an error toast, and both streams are closed quietly in finally
     * even when still null.
     */
    private void saveAttachment(Intent data) {
        if (data == null) {
            return;
        }
        
        Uri uri = data.getData();
        
        InputStream is = null;
        OutputStream os = null;
        
        try {
            // The descriptor is opened in write mode and wrapped so that closing the stream also
            // closes it.
            ParcelFileDescriptor pfd = getContentResolver().
                    openFileDescriptor(uri, "w");
            
            os = new ParcelFileDescriptor.AutoCloseOutputStream(pfd);
            is = contentResolver.openInputStream(cachedAttachmentUri);
            
            IOUtils.copy(is, os);
            
            Toast.makeText(this, getString(R.string.view_message_attachment_saved,
                    uri.getPath()), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            logger.error("Error saving attachment", e);

            Toast.makeText(this, R.string.view_message_error_saving_attachment, 
                    Toast.LENGTH_LONG).show();
        } finally {
            IOUtils.closeQuietly(os);
            IOUtils.closeQuietly(is);            
        }
    }
    
    /**
     * Shows a "create document" activity with the filename and cache uri. After the user has chosen the 
     * location where the file should be saved, onActivityResult is invoked which calls saveAttachment.
     */
    private void onSaveAttachmentClicked(Uri cacheUri, String filename) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The MIME type comes from the content resolver for the cache URI; when the resolver
        // reports none, application/octet-stream is used.
        String mimeType = contentResolver.getType(cacheUri);
        intent.setType(mimeType != null ? mimeType : "application/octet-stream");
        intent.putExtra(Intent.EXTRA_TITLE, filename);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, filename);
        
        intent.putExtra(CACHED_ATTACHMENT_EXTRA_NAME, cacheUri);
        // Kept in a field because saveAttachment reads its source from this field, not from the
        // result intent.
        cachedAttachmentUri = cacheUri;
        
        startActivityForResult(intent, SAVE_FILE_ACTIVITY_RESULT);
    }
    
    /**
     * Bridge the attachments view to onPreviewAttachmentClicked and onSaveAttachmentClicked; both
     * are assigned at field initialisation, before onCreate registers them.
     */
    private final OnSelectAttachmentListener previewAttachmentListener = new OnSelectAttachmentListener() {
        @Override
        public void onSelect(Uri cacheUri, String filename) {
            onPreviewAttachmentClicked(cacheUri, filename);
        }
    };
    
    private final OnSelectAttachmentListener saveAttachmentListener = new OnSelectAttachmentListener() {
        @Override
        public void onSelect(Uri cacheUri, String filename) {
            onSaveAttachmentClicked(cacheUri, filename);
        }
    };
    
    /**
     * Creates fresh body lists, then sorts every cached part. A part is an attachment if its
     * disposition is attachment (ignoring case) or if the disposition cannot be read.
     * Non-attachment text/html and text/plain parts become bodies, and all others are listed as
     * attachments. For example, an inline image/png part has no attachment disposition but matches
     * neither text type, so it is listed as an attachment.
     */
    private void addBodyAndAttachments()
    {
        textBodyViews = new LinkedList<>();
        htmlBodyViews = new LinkedList<>();
        
        for (CachedPart cachedPart : cachedMessage.getParts())
        {
            ContentType contentType;
            boolean attachment;
            
            try {
                // An unparsable content type falls back to application/octet-stream, which sends
                // the part to the attachment list.
                contentType = new ContentType(cachedPart.getContentType());
            }
            catch (ParseException e) {
                logger.error("Error getting content type", e);
                
                // default to octet stream
                contentType = new ContentType("application", "octet-stream", null);
            }
            
            try {
                attachment = StringUtils.equalsIgnoreCase(cachedPart.getPart().getDisposition(), Part.ATTACHMENT);
            }
            catch (MessagingException e) {
                logger.error("Error getting disposition.", e);

                attachment = true;
            }            
            
            if (!attachment && contentType.match("text/html"))
            {
                addHTMLPart(cachedPart);
            }
            else if (!attachment && contentType.match("text/plain"))
            {
                addTextPart(cachedPart);
            }
            else {
                int size;
                
                try {
                    size = cachedPart.getPart().getSize();
                }
                catch (MessagingException e) {
                    logger.error("Error getting part size", e);
                    
                    // -1 is passed on when the part size cannot be read.
                    size = -1;
                }
                
                // The part's cache URI lets viewers and the save flow read the part through the
                // content provider.
                Uri uri = MessageCacheContentProvider.buildPartUri(cachedMessage.getId(), cachedPart);

                // Preview is disabled for every attachment when the decryption key was missing.
                attachmentsView.addAttachment(uri, 
                        AndroidMimeUtils.getFilenameWithDefault(cachedPart.getPart()), size)
                        .getPreviewButton().setEnabled(!disablePreview);
            }
        }        
    }

    /**
     * Reply builder setup runs on the UI thread, while building the reply and caching it run on
     * the executor; processReply then switches back to the UI thread to start composing. Errors at
     * either stage end in a warning box, and the background one is posted through runOnUiThread.
     */
    private void reply(boolean replyAll)
    {
        try {
            ReplyBuilder replyBuilder = new ReplyBuilder(message);

            replyBuilder.setReplyAll(replyAll);

            if (accountSettings.isAddSigLine()) {
                replyBuilder.setSigLine(accountSettings.getSigLine());
            }
            
            es.submit(() -> {
                try {
                    processReply(
                            replyBuilder.buildReply());
                } catch (Exception e) {
                    logger.error("Error creating reply", e);

                    runOnUiThread(() -> SimpleMessageBoxActivity.showWarnMessageBox(ViewMessageActivity.this,
                            R.string.view_message_error_reply_title,
                            getString(R.string.view_message_error_reply, e.getMessage())));
                }
            });
        }
        catch(Exception e) {
            logger.error("Error creating reply", e);

            SimpleMessageBoxActivity.showWarnMessageBox(this, R.string.view_message_error_reply_title,
                    getString(R.string.view_message_error_reply, e.getMessage()));
        }
    }
    
    /**
     * Runs on the executor thread. It fills in recipients if needed, stores the reply in a new
     * cache as an RFC 822 part, then starts the compose activity on the UI thread with that part's
     * URI as data.
     */
    private void processReply(MimeMessage reply) throws MessagingException, MessageCacheException {
        // check if there are recipients
        
        Address[] recipients = reply.getAllRecipients();
        
        // Signers replace recipients only when the built reply has none and the setting allows it.
        // For example, two signer addresses are joined into one comma-separated string, parsed
        // non-strictly into two addresses and added as TO recipients.
        if (ArrayUtils.isEmpty(recipients) && systemSettings.isUseSignersForReply())
        {
            // no recipients were found. Use the signers for the recipients

            List<String> signersEmails = smimeInfoView.getSignersEmails();
            
            if (CollectionUtils.isNotEmpty(signersEmails)) 
            {
                String emails = StringUtils.join(signersEmails, ",");
                
                recipients = InternetAddress.parse(emails, false);
                
                if (ArrayUtils.isNotEmpty(recipients)) {
                    reply.addRecipients(MimeMessage.RecipientType.TO, recipients);
                }
            }
        }

        cachedReplyMessage = messageCache.createCachedMessage();
        
        CachedPart cachedPart = cachedReplyMessage.addPart(
                BodyPartUtils.toRFC822(reply, null));

        // Intent creation and startActivity are posted to the UI thread because this method runs
        // on the executor.
        runOnUiThread(() -> {
            Intent intent = new Intent(ViewMessageActivity.this, ComposeMessageActivity.class);

            intent.setAction("com.calvoria.android.common.composeWithMimeMessage");

            Uri attachmentUri = MessageCacheContentProvider.buildPartUri(cachedReplyMessage.getId(), cachedPart);

            intent.setData(attachmentUri);

            startActivity(intent);                
        });
    }
    
    /**
     * Builds the forward on the UI thread and caches it as an RFC 822 part that becomes the
     * compose intent's data. The original message is attached as a second cached part, passed in
     * EXTRA_STREAM.
     */
    private void forward()
    {
        try {
            ForwardBuilder forwardBuilder = new ForwardBuilder(message);

            if (accountSettings.isAddSigLine()) {
                forwardBuilder.setSigLine(accountSettings.getSigLine());
            }
            
            MimeMessage forward = forwardBuilder.buildForward();

            cachedForwardMessage = messageCache.createCachedMessage();
            
            CachedPart cachedPart = cachedForwardMessage.addPart(
                    BodyPartUtils.toRFC822(forward, null));

            Intent intent = new Intent(this, ComposeMessageActivity.class);

            intent.setAction("com.calvoria.android.common.composeWithMimeMessage");

            Uri attachmentUri = MessageCacheContentProvider.buildPartUri(cachedForwardMessage.getId(), cachedPart);

            intent.setData(attachmentUri);
            
            /*
             * Add original message as attachment
             */
            String filename = message.getSubject() + ".eml";
            
            // The original message is named after its subject plus .eml, so the subject Hello
            // gives Hello.eml.
            cachedPart = cachedForwardMessage.addPart(BodyPartUtils.toRFC822(message, null), filename);
            
            ArrayList<Uri> uris = new ArrayList<>();

            uris.add(MessageCacheContentProvider.buildPartUri(cachedForwardMessage.getId(), cachedPart));

            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            startActivity(intent);
        }
        catch(Exception e) {
            logger.error("Error creating forward", e);
            // The error text falls back to the exception's simple class name when the exception
            // has no message.
            SimpleMessageBoxActivity.showWarnMessageBox(this, R.string.view_message_error_forward_title,
                    getString(R.string.view_message_error_forward, e.getMessage() != null ? e.getMessage() : 
                        e.getClass().getSimpleName()));
        }
    }

    /**
     * Loads the message for onCreate. onPreExecute shows the progress dialog, call resolves the
     * intent into a message and runs the handler chain, and onFinally dismisses the dialog and
     * renders the result. The state field is shared between the handler chain in call and
     * getSMIMELayers in onFinally.
     */
    private class LoadMessageTask extends SafeAsyncTask<Void> 
    {
        private final State state = new StateImpl();

        private final Intent intent;
        
        public LoadMessageTask(Intent intent) 
        {
            Check.notNull(intent, "intent");
            
            this.intent = intent;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute()
        {        
            showDialog(LOAD_PROGRESS);
        }

        /**
         * Used when the intent does not resolve to a message. It builds an ACTION_VIEW intent for
         * the intent's URI and hands it to another app if the type is not an S/MIME type and this
         * activity is not among the handlers. In every other case, including a null URI, a null
         * activity list or any exception, a preview-not-available warning is shown.
         */
        private void detectMimeTypeAndLaunchApp()
        {
            try {
                Uri uri = intent.getData();
            
                if (uri != null)
                {
                    Intent intent = intentBuilder.buildActionViewIntent(uri, null, true);
                    
                    String mimeType = intent.getType();
                    
                    if (!AndroidMimeUtils.isAndroidSMIMEType(mimeType))
                    {
                        List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, 0);
    
                        if (resolveInfos != null)
                        {
                            boolean keepThis = false;
                            
                            for (ResolveInfo resolveInfo : resolveInfos)
                            {
                                if (resolveInfo == null) {
                                    continue;
                                }
                                
                                ActivityInfo resolveActivityInfo = resolveInfo.activityInfo;
                                
                                if (resolveActivityInfo == null) {
                                    continue;
                                }
    
                                // When this activity is among the handlers, launching is skipped
                                // in favour of the warning below.
                                if (ViewMessageActivity.class.getName().equals(resolveActivityInfo.name)) {
                                    keepThis = true;
                                    break;
                                }
                            }
                            
                            // With an empty handler list, startActivity throws
                            // ActivityNotFoundException, and the catch below leads to the warning.
                            if (!keepThis) {
                                startActivity(intent);
                                return;
                            }
                        }
                    }
                }                
            }
            catch(Exception e) {
                logger.error("Error detecting MIME type", e);
            }

            SimpleMessageBoxActivity.showWarnMessageBox(ViewMessageActivity.this, R.string.general_warn_title, 
                      R.string.view_message_preview_not_available);
        }
        
        @Override
        public Void call() throws Exception {
            // This local State carries only resolver options; the task's state field is the one
            // passed to the handler chain.
            State state = new StateImpl();

            // For this target platform, the resolver receives the flag stored under the key below.
            if (calvoriaConst.getTargetPlatform() == CipherMailTargetPlatform.BLACKBERRY) {
                state.set("StandardMailResolver.skipActionSend", true);
            }
            
            MimeMessage message = mailResolver.resolveMessage(intent, state);
            
            if (message == null) 
            {
                // Message could not be resolved (ie intent was not for a message). Perhaps Uri contained
                // something else (ie a file). Try to detect the mime type by creating a new 
                // intent and passing that to a compatible application
                logger.debug("Message cannot be resolved. Trying to detect mime type");
                
                // The activity is finished afterwards through FinishActivityException, which
                // onException treats as no error.
                detectMimeTypeAndLaunchApp();
                
                throw new FinishActivityException();
            }
            
            // Assigns the handled message to the activity's field, not to the local variable
            // above; onFinally checks that field.
            ViewMessageActivity.this.message = messageHandlerChain.handleMessage(message, this.state);

            return null;
        }

        @SuppressWarnings("unchecked")
        private List<SMIMELayerInfo> getSMIMELayers(State state)
        {
            // Layers are read from the state the handler chain filled, under the key shown; the
            // result is null when the key is absent.
            return state.get("com.calvoria.android.common.mail.handler.SMIMEMessageHandler#Layers", List.class);
        }
        
        /**
         * Dismisses the progress dialog, copies the layers from the shared state, and renders the
         * message if one was loaded; a rendering failure goes through onException and finishes the
         * activity.
         */
        @Override
        protected void onFinally() {
            try {
                DialogUtils.dismiss(progressDialog);
                
                layers = getSMIMELayers(state);
                
                if (message != null)
                {
                    showMessage();
                }                
            }
            catch (Exception e) {
                onException(e);
            }
        }

        /**
         * Searches the whole cause chain, so a wrapped FinishActivityException also shows no
         * message box; in every case the activity finishes, so any load failure closes the viewer.
         */
        @Override
        protected void onException(Exception e) {
            /*
             * FinishActivityException only signals that the activity should finish, no error is shown for it
             */
            if (ExceptionUtils.indexOfType(e, FinishActivityException.class) == -1) {            
                logger.error("Error loading message", e);
    
                SimpleMessageBoxActivity.showWarnMessageBox(ViewMessageActivity.this, R.string.view_message_error_reading_message_title,
                    ViewMessageActivity.this.getString(R.string.view_message_error_reading_message, e.getMessage()));
            }
            
            finish();
        }
    }
}
