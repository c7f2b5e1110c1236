/*
 * Tests the general settings screen, sending logs, and the about and help screens. The first test
 * saves changed values, checks the stored preference and the reopened screen, and then sees a 2 KB
 * message refused under a 1 KB limit. The second test turns debug logging on over a prefilled log
 * file and checks the text handed to the send-logs chooser. The last test compares the about and
 * help texts with their string resources.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.application;
import static com.calvoria.android.application.TestSupport.await;
import static com.calvoria.android.application.TestSupport.clickRow;
import static com.calvoria.android.application.TestSupport.createOwnKey;
import static com.calvoria.android.application.TestSupport.launcher;
import static com.calvoria.android.application.TestSupport.openStarted;
import static com.calvoria.android.application.TestSupport.prefs;
import static com.calvoria.android.application.activity.SMTPAccountSettingsTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * General settings, send logs, about and help.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest
{
    @After
    public void closeDatabase() {
        TestSupport.closeDatabase();
    }

    private static GeneralSettingsActivity openGeneralSettings(SettingsActivity settings)
    {
        // Row 6 of the settings screen opens the general settings.
        clickRow(settings, 6);

        return openStarted(GeneralSettingsActivity.class);
    }

    @Test
    public void savedSettingsAreShownAgainAndLimitTheMessageSize() throws Exception
    {
        Calvoria calvoria = launcher();
        SettingsActivity settings = openSettings(calvoria);
        GeneralSettingsActivity general = openGeneralSettings(settings);

        // Defaults on first open: a maximum size of "0" and auto-whitelisting on.
        assertEquals("0", general.maxMessageSizeEdit.getText().toString());
        assertTrue(general.autoWhitelistCheckbox.isChecked());

        general.maxMessageSizeEdit.setText("1");
        general.autoWhitelistCheckbox.setChecked(false);
        general.useSignersForReplyCheckbox.setChecked(false);
        general.saveButton.performClick();

        assertTrue(general.isFinishing());
        // The preference is stored as the string "false", not as a boolean.
        assertEquals("false", prefs().getString("system.useSignersForReply", null));

        GeneralSettingsActivity again = openGeneralSettings(settings);

        assertEquals("1", again.maxMessageSizeEdit.getText().toString());
        assertFalse(again.autoWhitelistCheckbox.isChecked());
        assertFalse(again.useSignersForReplyCheckbox.isChecked());

        // A message of more than 1 KB is not sent.
        clickRow(calvoria, 0);
        ComposeMessageActivity compose = openStarted(ComposeMessageActivity.class);

        compose.accountSettings.setSender("alice@example.com");
        compose.accountSettings.save();
        compose.smtpAccountSettings.setHost("127.0.0.1");
        compose.smtpAccountSettings.save();
        compose.toView.setText("bob@example.com");
        // 200 repeats of ten characters give a 2000-character body; with signing and encryption
        // off, the message is sent as plain text.
        compose.bodyEdit.setText(StringUtils.repeat("0123456789", 200));
        compose.signCheckBox.setChecked(false);
        compose.encryptCheckBox.setChecked(false);

        shadowOf(compose).clickMenuItem(R.id.compose_message_send_message_menuitem);

        // The expected message names the message size and the limit in KB: the 2000-character body
        // is reported as 2 KB against the saved limit of 1 KB.
        String tooLarge = compose.getString(R.string.compose_message_error_max_size_exceeded_msg, "2 KB", "1 KB");

        await(() -> {
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);

            return message != null && tooLarge.equals(message.getText().toString());
        });
    }

    @Test
    public void debugLoggingWritesTheLogThatSendLogsShares() throws Exception
    {
        Calvoria calvoria = launcher();

        File log = new File(application().getFilesDir(), "log/ciphermail.log");

        // The log file already exists after launch; the 3000 lines of 17 characters written into
        // it come to 51,000 characters.
        assertTrue(log.exists());
        FileUtils.write(log, StringUtils.repeat("earlier log line\n", 3000), "UTF-8");

        SettingsActivity settings = openSettings(calvoria);
        GeneralSettingsActivity general = openGeneralSettings(settings);

        general.debugCheckbox.setChecked(true);
        general.saveButton.performClick();

        assertEquals("true", prefs().getString("enableDebug", null));

        // The passphrase prompt logs at debug level.
        createOwnKey("alice@example.com", "secret passphrase");

        shadowOf(settings).clickMenuItem(R.id.setup_menu_send_logs);

        // Send logs starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());

        String text = send.getStringExtra(Intent.EXTRA_TEXT);

        // Exactly 32 × 1024 = 32,768 characters are shared. The 51,000 prefilled characters alone
        // exceed that, yet the debug line written after them is present, so the text is taken from
        // the end of the log.
        assertEquals(32 * 1024, text.length());
        assertTrue(text.contains("earlier log line"));
        assertTrue(text.contains("DEBUG") && text.contains("Passphrase broadcast result"));
    }

    @Test
    public void aboutShowsTheVersionAndHelpItsTexts()
    {
        Calvoria calvoria = launcher();

        shadowOf(calvoria).clickMenuItem(R.id.calvoria_menu_about_calvoria);
        AboutCalvoriaActivity about = openStarted(AboutCalvoriaActivity.class);

        // The about text is the string resource formatted with "Android", "1.0" and 1.
        assertEquals(about.getString(R.string.about_calvoria_text, "Android", "1.0", 1), about.textView.getText().toString());

        shadowOf(calvoria).clickMenuItem(R.id.calvoria_menu_help);
        HelpActivity help = openStarted(HelpActivity.class);

        // Help texts are compared with getText(...).toString(), so styled resources are compared
        // as plain text.
        assertEquals(help.getText(R.string.ciphermail_help1).toString(), help.helpTextView1.getText().toString());
        assertEquals(help.getText(R.string.ciphermail_help3).toString(), help.helpTextView3.getText().toString());
    }
}
