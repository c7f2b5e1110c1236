/*
 * Main menu screen of the app: it builds a tappable list from the visible ListMenuItem constants,
 * and most taps start another activity. For sending the user's own certificate, it first builds a
 * MIME message on a background thread and then opens the compose screen. On a fresh start it runs
 * a first-launch sequence tracked in SharedPreferences: the intro screen, then the start wizard,
 * with the intro's result routed back through onActivityResult to reach the wizard. It also keeps
 * the injected MessageCache in a static field so code without an instance can reach it through
 * getMessageCache.
 */
package com.calvoria.android.application.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvoria.android.application.CertificateStore;
import com.calvoria.android.application.R;
import com.calvoria.android.application.other.PersonalCertificateManager;
import com.calvoria.android.application.settings.AccountSettings;
import com.calvoria.android.application.settings.SystemSettings;
import com.calvoria.android.application.wizard.StartWizardActivity;
import com.calvoria.android.common.cache.MessageCache;
import com.calvoria.android.common.directory.LDAPServerSettingsManager;
import com.calvoria.android.common.logging.LogManager;

import dagger.hilt.android.AndroidEntryPoint;

import java.io.ByteArrayOutputStream;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.activation.DataHandler;
import javax.inject.Inject;
import javax.mail.BodyPart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import mitm.common.mail.MailSession;
import mitm.common.security.crypto.Encryptor;
import mitm.common.security.password.PasswordGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main activity
 *
 */
@AndroidEntryPoint
@SuppressWarnings("WeakerAccess")
public class Calvoria extends Hilt_Calvoria
{
    private static final Logger logger = LoggerFactory.getLogger(Calvoria.class);

    /**
     * Preference key read by wizard(); while it is absent or false, every check starts the setup
     * wizard again.
     */
    public static final String WIZARD_FINISHED = "wizard_finished";
    
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they must
     * stay distinct, since each one selects a different handler there.
     */
    private static final int MESSAGE_FILE_REQUEST_CODE = 0;
    private static final int TEST_REQUEST_CODE = 1;
    private static final int INTRO = 2;
    
    /**
     * MIME filter for the content picker, so a file of any type can be chosen as a message.
     */
    private static final String FILE_FILTER = "*/*";

    /**
     * Preference key that showReadme sets to true; once it is set, later fresh starts go straight
     * to wizard instead of the intro path.
     */
    private static String README_SHOWN = "readme_shown";
    
    /**
     * Preference key counting how often showReadme has launched the intro; no launch happens once
     * the count reaches 3.
     */
    private static final String NUMBER_INTRO_SHOWN = "number_intro_shown";

    static MessageCache staticMessageCache;
    
    /**
     * Entries of the main list, in display order. Only constants with visible set are copied into
     * menuItems. The tap handler switches on the constant, so a new entry needs both a constant
     * here and a case there.
     */
    private enum ListMenuItem 
    {
        COMPOSE_MESSAGE(          "Compose message",       R.drawable.compose_icon,               true), 
        VIEW_CERTIFICATES(        "Certificates & Keys",   R.drawable.certificate_store_icon,     true),
        VIEW_ROOTS(               "Root certificates",     R.drawable.root_store_icon,            true),
        VIEW_CRLS(                "Certificate Revocation Lists", R.drawable.crl_store_icon,      true),
        VIEW_CTL(                 "Certificate Trust List",R.drawable.ctl_store_icon,             true),
        SEARCH_CERTIFICATES(      "Search certificates",   R.drawable.search_certificates,        true), 
        SETTINGS(                 "Settings",              R.drawable.settings_icon,              true), 
        SEND_CERTIFICATE(         "Send My Certificate",   R.drawable.send_cert,                  true),
        OPEN_MESSAGE(             "Open message",          R.drawable.open_mail_icon,             true),
        /**
         * Hidden: visible is false, so it never enters menuItems and its 0 image id is never
         * handed to the adapter.
         */
        TEST(                     "Test",                  0,                                     false);

        private final String caption;
        private final int imageResId;
        private final boolean visible;
        
        private ListMenuItem(String caption, int imageResId, boolean visible)
        {
            this.caption = caption;
            this.imageResId = imageResId;
            this.visible = visible;
        }

        public String getCaption() {
            return caption;
        }

        public int getImageResId() {
            return imageResId;
        }
        
        public boolean isVisible() {
            return visible;
        }
    }
    
    /**
     * Adapter over menuItems, which onCreate fills before setting this adapter; positions index
     * that list, not the enum ordinals.
     */
    private class MenuListAdapter extends BaseAdapter
    {    
        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return (menuItems.get(position));
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; it stays stable because menuItems is only filled in
            // onCreate.
            return (position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {            
            // An out-of-range position yields null instead of an exception from menuItems.get.
            if (position >= menuItems.size()) {
                return (null);
            }
            
            View result = convertView;
            
            // A recycled row is reused, and only its icon and caption are reset below. A new row
            // is inflated without attaching it to parent, because the list view attaches adapter
            // rows itself.
            if (result == null) {
                result = inflater.inflate(R.layout.main_menu_item, parent, false);                
            }
            
            ListMenuItem item = menuItems.get(position);
            
            ImageView imageView = (ImageView) result.findViewById(R.id.menu_menu_item_icon);
            imageView.setImageResource(item.getImageResId());
            
            TextView titleTextView = (TextView) result.findViewById(R.id.menu_menu_item_text);
            
            titleTextView.setText(item.getCaption());
            
            return (result);
        }
    }
    
    /**
     * Per-activity thread pool used by sendMyCertificate to keep certificate lookup and MIME
     * building off the UI thread.
     */
    ExecutorService es = Executors.newCachedThreadPool();
    
    @Inject
    MessageCache messageCache;
    @Inject
    PersonalCertificateManager personalCertificateManager;
    @Inject
    LayoutInflater inflater;
    @Inject
    AccountSettings accountSettings;
    @Inject
    LDAPServerSettingsManager ldapManager;
    @Inject
    SharedPreferences prefs;
    @Inject
    SystemSettings systemSettings;
    @Inject
    Encryptor encryptor;
    @Inject
    LogManager logManager;
    @Inject
    PasswordGenerator passwordGenerator;
    
    /**
     * Visible menu entries in enum order; the adapter and the click listener both index it by
     * position. For example, with TEST hidden, position 8 maps to OPEN_MESSAGE, the ninth
     * constant.
     */
    private final List<ListMenuItem> menuItems = new LinkedList<>();
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {                
        setContentView(R.layout.main);

        /*
         * Must be done before the injected objects are used, otherwise they are not filled
         */
        super.onCreate(savedInstanceState);

        // Applies the stored debug flag to logging before anything else in this method can log.
        logManager.setDebugLevel(systemSettings.isEnableDebug());
                
        Configuration configuration = getResources().getConfiguration();

        // Masking keeps only the screen-size class bits of screenLayout; that small integer is
        // what the info text shows after the dpi label.
        int screenSize = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        ((TextView)findViewById(R.id.info)).setText(getString(R.string.dpi) + " " + screenSize);
        
        // The static reference stays null until the first Calvoria instance has run onCreate, so
        // getMessageCache returns null before that.
        staticMessageCache = messageCache;
        
        // values() returns the constants in declaration order, so the on-screen order follows the
        // enum.
        for (ListMenuItem item : ListMenuItem.values()) 
        {
            if (item.isVisible()) {
                menuItems.add(item);
            }
        }

        setListAdapter(new MenuListAdapter());

        // The item is looked up by position in menuItems, so hidden constants do not shift the
        // mapping.
        setOnItemClickListener((parent, view, position, id) -> {
            switch (menuItems.get(position))
            {
                case COMPOSE_MESSAGE:       composeMessage();
                                            break;
                case OPEN_MESSAGE:          openMessage();
                                            break;
                case VIEW_CERTIFICATES: 	viewCertificates();
                                            break;
                case SEND_CERTIFICATE:      sendMyCertificate();
                                            break;
                case VIEW_ROOTS: 	        viewRoots();
                                            break;
                case VIEW_CRLS: 	        viewCRLs();
                                            break;
                case VIEW_CTL: 	            viewCTL();
                                            break;
                case SEARCH_CERTIFICATES:   searchCertificates();
                                            break;
                case SETTINGS:   	        openSettings();
                                            break;
                case TEST:                  test();
                                            break;
                default: break;
            }
        });
        
        /*
         * Start the wizard if it has not run before
         */
        if (savedInstanceState == null)
        {
            /*
             * Check what needs to be done
             */
            boolean readmeShown = prefs.getBoolean(README_SHOWN, false);

            // The first launch takes the readme/intro path, and the intro's result later reaches
            // wizard through onActivityResult. Later launches check the wizard directly.
            if (readmeShown) {
                wizard();
            }
            else {
                showReadme();
            }
        }
    }

    /**
     * The readme flag is stored first, so later fresh starts take the wizard path even if the
     * intro is abandoned. The intro is started for a result only while the counter is below 3. At
     * 3 or more, nothing is started here, so neither the intro nor the wizard runs on this launch.
     */
    private void showReadme()
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(README_SHOWN, true);
        // commit writes synchronously, so the flag is stored before the intro activity is started.
        editor.commit();

        int numberIntroShown = prefs.getInt(NUMBER_INTRO_SHOWN, 0);

        if (numberIntroShown < 3)
        {
            // Stores the count plus one, so a count of 0 becomes 1 on the first launch; apply
            // writes in the background.
            prefs.edit().putInt(NUMBER_INTRO_SHOWN, prefs.getInt(NUMBER_INTRO_SHOWN, 0) + 1).apply();
            startActivityForResult(new Intent(this, IntroActivity.class), INTRO);
        }
    }

    /**
     * Starts the setup wizard unless WIZARD_FINISHED is true. It is reached from onCreate on later
     * launches and from onActivityResult after the intro returns.
     */
    private void wizard()
    {
        boolean wizardFinished = prefs.getBoolean(WIZARD_FINISHED, false);

        if (!wizardFinished) {
            firstTimeRun();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onResume() 
    {
        super.onResume();
    }    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainmenu, menu);
        return (true);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();

        // Handles the two entries of the mainmenu resource; any other item is passed to the
        // superclass.
        if (itemId == R.id.calvoria_menu_about_calvoria) {
            aboutCalvoria();
            return (true);
        }
        if (itemId == R.id.calvoria_menu_help) {
            help();
            return (true);
        }
        
        return (super.onOptionsItemSelected(item));
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // The result code is ignored. Every INTRO result leads to wizard, and every picker result
        // goes to showMessage, which needs only a non-null Intent.
        switch (requestCode)
        {
            case MESSAGE_FILE_REQUEST_CODE:
                showMessage(data);
                break;
            case TEST_REQUEST_CODE:
                handleTestResult(data);
                break;
            case INTRO:
                wizard();
                break;
        }
    }
    
    private void firstTimeRun()
    {
        try {
            // Started without a request code, so the wizard reports nothing back here. A failure
            // to start it is logged and the menu stays usable.
            startActivity(new Intent(this, StartWizardActivity.class));
        }
        catch(Exception e)
        {
            // Just in case
            logger.error("Error", e);
        }
    }
    
    private void viewCertificates() {
        startActivity(new Intent(this, CertificateViewActivity.class));
    }

    private void viewRoots() 
    {
        Intent intent = new Intent(this, CertificateViewActivity.class);
        // Opens the same viewer as viewCertificates, but adds a store extra holding the name of
        // CertificateStore.ROOT.
        intent.putExtra("store", 
                CertificateStore.ROOT.name());
        startActivity(intent);
    }
    
    private void viewCRLs() {
        startActivity(new Intent(this, CRLViewActivity.class));
    }

    private void viewCTL() {
        startActivity(new Intent(this, CTLViewActivity.class));
    }

    private void aboutCalvoria() {
        startActivity(new Intent(this, AboutCalvoriaActivity.class));
    }
    
    private void help() {
        startActivity(new Intent(this, HelpActivity.class));
    }
    
    private void showMessage(Intent data)
    {
        // Nothing is opened when the picker returned no Intent; otherwise its data URI becomes the
        // viewer's data.
        if (data == null) {
            return;
        }
        
        Intent i = new Intent(this, ViewMessageActivity.class);
        i.setData(data.getData());
        startActivity(i);       
    }
    
    private void openMessage() {
        // Asks the system content picker for any openable file; the chosen URI arrives in
        // onActivityResult under MESSAGE_FILE_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(FILE_FILTER);
    
        startActivityForResult(intent, MESSAGE_FILE_REQUEST_CODE);   
    }
    
    private void composeMessage()
    {
        startActivity(new Intent(this, ComposeMessageActivity.class));
    }
    
    private void openSettings()
    {
        startActivity(new Intent(this, SettingsActivity.class));
    }
    
    private void searchCertificates() {
        startActivity(new Intent(this, SearchCertificatesActivity.class));
    }

    private void sendMyCertificate()
    {
        // Built on the UI thread and captured by the background task, which adds the message bytes
        // before the intent is started.
        final Intent intent = new Intent(this, ComposeMessageActivity.class);

        // The compose mode is passed by enum name, here SIMPLE.
        intent.putExtra("mode", ComposeMessageActivity.Mode.SIMPLE.name());

        // The compose screen is always opened, even when no personal certificate exists or
        // building the message fails; in those cases it simply gets no message extra.
        es.submit(() -> {
            try {
                Object[] personalCertificateAndFilename = 
                        personalCertificateManager.getPersonalEncryptionCertificateAndFilename(false);

                if (personalCertificateAndFilename != null)
                {
                    // The returned array holds the certificate at index 0 and its attachment
                    // filename at index 1.
                    X509Certificate certificate = (X509Certificate) personalCertificateAndFilename[0];
                    String filename = (String) personalCertificateAndFilename[1];

                    MimeMessage message = new MimeMessage(MailSession.getDefaultSession());

                    String subject = getString(R.string.send_my_certificate_subject);

                    message.setSubject(subject);

                    /*
                     * Create mail body
                     */
                    MimeMultipart multipart = new MimeMultipart();

                    BodyPart bp = new MimeBodyPart();

                    // The text part stays empty unless a signature line is enabled; then it is two
                    // newlines followed by that line.
                    String body = "";

                    if (accountSettings.isAddSigLine())
                    {
                        /* Some empty lines before attaching signature line */
                        body += "\n\n";
                        body += accountSettings.getSigLine();
                    }

                    bp.setText(body);
                    multipart.addBodyPart(bp);

                    BodyPart certBodyPart = new MimeBodyPart();

                    certBodyPart.setFileName(filename);

                    // getEncoded gives the certificate's DER bytes, attached with the X.509 CA
                    // certificate MIME type under the returned filename.
                    certBodyPart.setDataHandler(
                            new DataHandler(new ByteArrayDataSource(certificate.getEncoded(),
                            "application/x-x509-ca-cert")));

                    multipart.addBodyPart(certBodyPart);

                    message.setContent(multipart);
                    // saveChanges updates the MIME headers from the content before writeTo
                    // serializes the whole message into bytes.
                    message.saveChanges();

                    ByteArrayOutputStream bout = new ByteArrayOutputStream();

                    message.writeTo(bout);

                    /*
                     * Add the message bytes to the intent
                     */
                    intent.putExtra("com.calvoria.android.common.mail.EMLMailResolver.mime", bout.toByteArray());
                }
            }
            catch(Exception e) {
                // Errors are only logged; the intent below is still started, without the message
                // bytes.
                logger.error("Error creating email", e);
            }

            // Posted back to the UI thread from the pool thread to open the compose screen.
            runOnUiThread(() -> startActivity(intent));
        });
    }
    
    /**
     * Static accessor for the cache stored by the most recently created instance.
     */
    public static MessageCache getMessageCache() {
        return (staticMessageCache);
    }

    private void handleTestResult(Intent data)
    {
    }
    
    private void test()
    {
    }
}
