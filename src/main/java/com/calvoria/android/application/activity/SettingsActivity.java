/*
 * Shows a list of settings categories and opens a separate screen for whichever row the user taps.
 * It also has an options menu for the setup wizard, help and sharing the log. In onCreate the
 * visible constants of ListMenuItem are copied into menuItems in declaration order.
 * MenuListAdapter draws rows from that same list, and the click listener maps a tapped position
 * back to a constant through it, so row positions and list indices must stay in step. The injected
 * LayoutInflater builds the rows, and the injected LogManager supplies the log file for the menu
 * and for sharing.
 */
package com.calvoria.android.application.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvoria.android.application.R;
import com.calvoria.android.application.wizard.StartWizardActivity;
import com.calvoria.android.common.logging.LogManager;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import mitm.common.util.SizeUtils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SettingsActivity allows the user to edit the stored settings.
 */
public class SettingsActivity extends Hilt_SettingsActivity
{
    /**
     * Dialog id handled by onCreateDialog, which builds the log-collection spinner for it.
     */
    private static final int PROGRESS_DIALOG = 1;

    @Inject
    LayoutInflater inflater;

    @Inject
    LogManager logManager;

    /**
     * Rows currently shown, filled once in onCreate; both the adapter and the click listener index
     * into it, so its contents must not change while the list is displayed.
     */
    private final List<ListMenuItem> menuItems;

    private static final Logger logger = LoggerFactory.getLogger(SettingsActivity.class);

    /**
     * Settings categories in display order; a constant whose visible flag is false is left out of
     * menuItems and so gets no row. Each carries the row title and the one-line summary shown
     * under it.
     */
    private static enum ListMenuItem
    {
        ACCOUNT_SETTINGS(
                "Account", "account settings (sender email address, signing certificate...)", true),
        SMTP_SETTINGS("SMTP", "network settings for smtp connector...", true),
        SMIME_SETTINGS("S/MIME", "S/MIME settings (digest algorithm, encryption algorithm...)", true),
        KEYSTORE_SETTINGS("Key store", "KeyStore settings (passphrase timeout, change passphrase...)", true),
        CRL_SETTINGS("CRL", "CRL settings (download timeout, max. size...)", true),
        LDAP_SETTINGS("LDAP servers", "Add and edit LDAP servers", true),
        GENERAL_SETTINGS("General", "General settings (size warnings...)", true);

        private final String title;
        private final String summary;
        private final boolean visible;

        private ListMenuItem(String title, String summary, boolean visible)
        {
            this.title = title;
            this.summary = summary;
            this.visible = visible;
        }

        public String getTitle()
        {
            return title;
        }

        public String getSummary()
        {
            return summary;
        }

        public boolean isVisible()
        {
            return visible;
        }
    }

    /**
     * Adapter over menuItems; getItem returns the ListMenuItem constant itself and each row id is
     * simply its position.
     */
    private class MenuListAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Positions past the end yield null instead of throwing. A recycled convertView still
         * holds its old texts, so both the title and the summary are set on every call. A new row
         * is inflated only when there is nothing to recycle, and false keeps the inflater from
         * attaching it to parent itself.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (position >= menuItems.size()) {
                return null;
            }

            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.settings_row,
                        parent, false);
            }
            ListMenuItem menuItem = menuItems.get(position);

            TextView text = (TextView) convertView
                    .findViewById(R.id.settings_row_title);

            text.setText(menuItem.getTitle());

            text = (TextView) convertView
                    .findViewById(R.id.settings_row_summary);

            text.setText(menuItem.getSummary());

            return convertView;
        }
    }

    public SettingsActivity()
    {
        // The list starts empty and is filled only in onCreate, so the adapter sees no rows before
        // then.
        menuItems = new LinkedList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.settings);

        super.onCreate(savedInstanceState);

        // With all seven constants visible, menuItems ends up holding seven entries, from
        // ACCOUNT_SETTINGS at position 0 through GENERAL_SETTINGS at position 6.
        for (ListMenuItem listMenuItem : ListMenuItem.values()) {
            if (listMenuItem.isVisible()) {
                menuItems.add(listMenuItem);
            }
        }

        setListAdapter(new MenuListAdapter());

        // pos comes from the adapter, whose rows are menuItems in order, so menuItems.get(pos)
        // returns the constant drawn at that row; for example, position 2 gives SMIME_SETTINGS.
        // The switch has no default, so a constant added without a case shows a row that does
        // nothing when tapped.
        setOnItemClickListener((adapterView, v, pos, id) -> {
            final ListMenuItem item = menuItems.get(pos);

            switch (item) {
                case ACCOUNT_SETTINGS:
                    openAccountSettings();
                    break;
                case SMTP_SETTINGS:
                    openSMTPSettings();
                    break;
                case SMIME_SETTINGS:
                    openSMIMESettings();
                    break;
                case KEYSTORE_SETTINGS:
                    openKeyStoreSettings();
                    break;
                case CRL_SETTINGS:
                    openCRLSettings();
                    break;
                case LDAP_SETTINGS:
                    openLDAPSettings();
                    break;
                case GENERAL_SETTINGS:
                    openGeneralSettings();
                    break;
            }
        });
    }

    /**
     * Any id other than PROGRESS_DIALOG returns null, meaning no dialog is created for it.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
        case PROGRESS_DIALOG:
            return createProgressDialog();
        }

        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.settings_menu, menu);

        MenuItem item = menu.findItem(R.id.setup_menu_send_logs);

        // The send-logs entry is shown only if the log file exists at the moment the menu is
        // built; sendLogs repeats the existence check itself.
        item.setVisible(logManager.getLogFile().exists());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        int itemId = item.getItemId();

        // Ids handled here return true to mark the selection as consumed; anything else goes to
        // the superclass.
        if (itemId == R.id.setup_menu_setup_wizard)
        {
            startSetupWizard();
            return true;
        }
        if (itemId == R.id.setup_menu_send_logs)
        {
            sendLogs();
            return true;
        }
        if (itemId == R.id.calvoria_menu_help)
        {
            help();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private Dialog createProgressDialog()
    {
        ProgressDialog dialog = new ProgressDialog(this);

        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getText(R.string.log_collect_progress));
        // Not cancelable, so the user cannot dismiss the spinner with the back key.
        dialog.setCancelable(false);

        return dialog;
    }

    private void startSetupWizard()
    {
        startActivity(new Intent(this, StartWizardActivity.class));
    }

    /**
     * Shares the tail of the log as plain text through a chooser, so the user picks the receiving
     * app. Nothing happens when the file is missing. Any failure while reading the file or
     * starting the chooser is logged and swallowed, and the user gets no feedback.
     */
    private void sendLogs()
    {
        Intent intent = new Intent(Intent.ACTION_SEND);

        File logFile = logManager.getLogFile();

        if (logFile.exists())
        {
            try
            {
                // The whole file is read into memory as UTF-8 before trimming. StringUtils.right
                // then keeps the last 32 * SizeUtils.KB characters, counted in chars rather than
                // bytes, and leaves a shorter log unchanged.
                String log = FileUtils.readFileToString(logFile, "UTF8");

                /*
                 * Only take the last 32 kb from the log file
                 */
                log = StringUtils.right(log, (int) (32 * SizeUtils.KB));

                intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "CipherMail Log File");
                intent.putExtra(Intent.EXTRA_TEXT, log);

                intent.setType("text/plain");

                // createChooser wraps the send intent so a picker is shown each time rather than a
                // remembered default app.
                startActivity(Intent.createChooser(intent, "Share Log File..."));
            }
            catch (Exception e)
            {
                logger.error("Error sharing log", e);
            }
        }
    }

    /**
     * Each open method here, like help and startSetupWizard, starts its screen with an explicit
     * intent that carries no extras.
     */
    private void openSMTPSettings()
    {
        startActivity(new Intent(this, SMTPAccountSettingsActivity.class));
    }

    private void openAccountSettings()
    {
        startActivity(new Intent(this, AccountSettingsActivity.class));
    }

    private void openSMIMESettings()
    {
        startActivity(new Intent(this, SMIMESettingsActivity.class));
    }

    private void openKeyStoreSettings()
    {
        startActivity(new Intent(this, KeyStoreSettingsActivity.class));
    }

    private void openCRLSettings()
    {
        startActivity(new Intent(this, CRLSettingsActivity.class));
    }

    private void openLDAPSettings()
    {
        startActivity(new Intent(this, LDAPServerSettingsListActivity.class));
    }

    private void openGeneralSettings()
    {
        startActivity(new Intent(this, GeneralSettingsActivity.class));
    }

    private void help()
    {
        startActivity(new Intent(this, HelpActivity.class));
    }
}
