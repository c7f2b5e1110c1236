/*
 * Fills in the SMTP account screen opened from Settings and saves it. It then checks the stored
 * preferences, the values shown when the screen is reopened, and that a message sent from the
 * compose screen reaches a local GreenMail server using the stored host, port and login. A GMAIL
 * account type stored beforehand must be replaced by OTHER on save, and a bad port or blank
 * password on a later save must leave the stored values alone. The static openSettings helper is
 * also used by the S/MIME settings test.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.await;
import static com.calvoria.android.application.TestSupport.clickRow;
import static com.calvoria.android.application.TestSupport.launcher;
import static com.calvoria.android.application.TestSupport.openStarted;
import static com.calvoria.android.application.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;
import com.icegreen.greenmail.util.GreenMail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SMTP account settings, opened from Settings, and read back by the screen and by the
 * connection that sends mail.
 */
@RunWith(RobolectricTestRunner.class)
public class SMTPAccountSettingsTest
{
    private GreenMail greenMail;

    @After
    public void stopServer()
    {
        if (greenMail != null) {
            greenMail.stop();
        }

        // Runs whether or not a server was started, so every test ends with the database closed.
        TestSupport.closeDatabase();
    }


    /**
     * Row 6 of the launcher list opens Settings, and the settings screens are reached through the
     * returned activity.
     */
    static SettingsActivity openSettings(Calvoria calvoria)
    {
        clickRow(calvoria, 6);

        return openStarted(SettingsActivity.class);
    }

    @Test
    public void savedSettingsReachTheSmtpConnectionAndReplaceAGmailSetup() throws Exception
    {
        greenMail = TestSupport.smtpServer();
        // The login that the settings screen will store and that the send later uses.
        greenMail.setUser("alice@example.com", "alice", "smtp secret");

        // What the Gmail wizard left behind.
        prefs().edit().putString("smtp.account.mailAccountType", "GMAIL").commit();

        Calvoria calvoria = launcher();
        SettingsActivity settings = openSettings(calvoria);

        clickRow(settings, 1);
        SMTPAccountSettingsActivity smtp = openStarted(SMTPAccountSettingsActivity.class);

        // The host is typed with spaces around it; the stored host must have them trimmed.
        smtp.hostEdit.setText(" 127.0.0.1 ");
        smtp.portEdit.setText(Integer.toString(greenMail.getSmtp().getPort()));
        smtp.authenticateCheckbox.setChecked(true);
        smtp.usernameEdit.setText("alice");
        smtp.passwordEdit.setText("smtp secret");
        smtp.enableStartTLSCheckbox.setChecked(false);
        // Saving finishes the screen and sets the account type to OTHER, replacing the GMAIL value
        // stored above.
        smtp.saveButton.performClick();

        assertTrue(smtp.isFinishing());
        assertEquals("OTHER", prefs().getString("smtp.account.mailAccountType", null));
        assertEquals("127.0.0.1", prefs().getString("smtp.account.host", null));
        // The password must not be stored as typed. The default here contains the secret, so a
        // missing key also fails the check.
        assertFalse(prefs().getString("smtp.account.password", "smtp secret").contains("smtp secret"));

        // Shown again on the screen; a port that is no number and a blank password keep the
        // stored values.
        clickRow(settings, 1);
        SMTPAccountSettingsActivity again = openStarted(SMTPAccountSettingsActivity.class);

        assertEquals("127.0.0.1", again.hostEdit.getText().toString());
        assertEquals("alice", again.usernameEdit.getText().toString());
        // The stored password is not shown back, so the field stays empty.
        assertEquals("", again.passwordEdit.getText().toString());
        assertFalse(again.enableStartTLSCheckbox.isChecked());

        // A port that is not a number must be ignored and the stored port kept. The empty password
        // field must not clear the stored password, which the later send with login relies on.
        again.portEdit.setText("25x");
        again.saveButton.performClick();

        assertEquals(Integer.toString(greenMail.getSmtp().getPort()), prefs().getString("smtp.account.port", null));

        // A plain message goes out over the stored connection, with the stored login.
        clickRow(calvoria, 0);
        ComposeMessageActivity compose = openStarted(ComposeMessageActivity.class);

        // Only the sender is set here; the connection comes from what the settings screen saved.
        compose.accountSettings.setSender("alice@example.com");
        compose.accountSettings.save();
        compose.toView.setText("bob@example.com");
        compose.subjectEdit.setText("Over SMTP");
        compose.signCheckBox.setChecked(false);
        compose.encryptCheckBox.setChecked(false);

        shadowOf(compose).clickMenuItem(R.id.compose_message_send_message_menuitem);

        // The send runs in the background, so the test polls until GreenMail has the one message.
        await(() -> greenMail.getReceivedMessages().length == 1);
        assertEquals("Over SMTP", greenMail.getReceivedMessages()[0].getSubject());
    }
}
