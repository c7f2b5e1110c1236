/*
 * Drives the app through Robolectric from the launcher into the S/MIME settings screen. It picks a
 * digest, an encryption algorithm, a sign mode and a recipient mode, then checks that pressing
 * back finishes the screen and writes the choices to the shared preferences. The screen is
 * reopened to see the stored values read back, along with the warning that appears once the stored
 * SMTP account type is GMAIL. Finally a signed message is sent through a local GreenMail SMTP
 * server and parsed with BouncyCastle to confirm the opaque form and the SHA-512 digest. The own
 * key must exist before the send.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.await;
import static com.calvoria.android.application.TestSupport.clickRow;
import static com.calvoria.android.application.TestSupport.createOwnKey;
import static com.calvoria.android.application.TestSupport.launcher;
import static com.calvoria.android.application.TestSupport.openStarted;
import static com.calvoria.android.application.TestSupport.prefs;
import static com.calvoria.android.application.activity.SMTPAccountSettingsTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;
import com.calvoria.android.common.view.EnumSpinner;
import com.icegreen.greenmail.util.GreenMail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import mitm.common.security.smime.SMIMEEncryptionAlgorithm;
import mitm.common.security.smime.SMIMERecipientMode;
import mitm.common.security.smime.SMIMESignMode;
import mitm.common.security.smime.SMIMESigningAlgorithm;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * S/MIME settings, saved when the user goes back, and used by the next signed message.
 */
@RunWith(RobolectricTestRunner.class)
public class SMIMESettingsTest
{
    /**
     * Set inside the test rather than in a setup method, so the teardown checks it for null before
     * stopping it.
     */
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
     * Picks the value in the spinner's drop-down list, which leaves out the value selected now.
     */
    private static void choose(EnumSpinner spinner, Enum<?> value)
    {
        // The drop-down holds every enum value except the selected one, so values after the
        // selected one sit one place earlier. For example, with index 1 selected, ordinal 3 is at
        // position 2 while ordinal 0 stays at 0. The value passed must differ from the selected
        // one, because an equal ordinal lands on the next value's position.
        int position = value.ordinal() > spinner.getSelectedIndex() ? value.ordinal() - 1 : value.ordinal();

        // Passes null for the view and the list position as both position and id.
        spinner.getListView().performItemClick(null, position, position);
    }

    @Test
    public void settingsSavedOnBackSignTheNextMessage() throws Exception
    {
        // GreenMail listens on a local SMTP port, and the compose screen is pointed at that port
        // later.
        greenMail = TestSupport.smtpServer();

        // Made before launching, so the signed send later has a signer.
        createOwnKey("alice@example.com", "secret passphrase");

        Calvoria calvoria = launcher();
        SettingsActivity settings = openSettings(calvoria);

        // Row 2 of the settings list opens the S/MIME screen, as the started activity shows.
        clickRow(settings, 2);
        SMIMESettingsActivity smime = openStarted(SMIMESettingsActivity.class);

        // No Gmail account type is stored yet, so the sign mode warning is hidden.
        assertEquals(View.GONE, smime.findViewById(R.id.smime_mode_warning).getVisibility());

        choose(smime.digestSpinner, SMIMESigningAlgorithm.SHA512WITHRSA);
        choose(smime.encryptionAlgorithmSpinner, SMIMEEncryptionAlgorithm.AES256_CBC);
        choose(smime.signModeSpinner, SMIMESignMode.OPAQUE);
        choose(smime.recipientModeSpinner, SMIMERecipientMode.BOTH);

        // Back, not a save button, is what stores the choices and finishes the screen.
        smime.onBackPressed();

        assertTrue(smime.isFinishing());
        // The enums are stored by name; the digest and sign mode are checked on the reopened
        // screen instead.
        assertEquals("AES256_CBC", prefs().getString("smime.encryptionAlgorithm", null));
        assertEquals("BOTH", prefs().getString("smime.recipientMode", null));

        // Shown again, with the Gmail note once the account is a Gmail one.
        prefs().edit().putString("smtp.account.mailAccountType", "GMAIL").commit();

        clickRow(settings, 2);
        SMIMESettingsActivity again = openStarted(SMIMESettingsActivity.class);

        // The reopened spinners show the stored values, not the defaults.
        assertEquals(SMIMESignMode.OPAQUE, again.signModeSpinner.getSelectedItem());
        assertEquals(SMIMESigningAlgorithm.SHA512WITHRSA, again.digestSpinner.getSelectedItem());
        // The warning now shows only because the stored account type changed; the S/MIME settings
        // are the same as before.
        assertEquals(View.VISIBLE, again.findViewById(R.id.smime_mode_warning).getVisibility());

        // A signed message goes out opaque, signed with SHA-512.
        clickRow(calvoria, 0);
        ComposeMessageActivity compose = openStarted(ComposeMessageActivity.class);

        // The sender and a plain local SMTP server, without login or STARTTLS, are saved through
        // the compose screen's own account settings.
        compose.accountSettings.setSender("alice@example.com");
        compose.accountSettings.save();
        compose.smtpAccountSettings.setMailAccountOther();
        compose.smtpAccountSettings.setHost("127.0.0.1");
        compose.smtpAccountSettings.setPort(greenMail.getSmtp().getPort());
        compose.smtpAccountSettings.setAuthenticate(false);
        compose.smtpAccountSettings.setEnableStartTLS(false);
        compose.smtpAccountSettings.save();

        compose.toView.setText("bob@example.com");
        compose.signCheckBox.setChecked(true);
        // With encryption off, the received message holds only the signature layer.
        compose.encryptCheckBox.setChecked(false);

        shadowOf(compose).clickMenuItem(R.id.compose_message_send_message_menuitem);

        // Sending runs in the background, so the test waits until GreenMail holds one message.
        await(() -> greenMail.getReceivedMessages().length == 1);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        greenMail.getReceivedMessages()[0].writeTo(bytes);
        // The received message is copied through its bytes into a new MimeMessage on a bare
        // session before BouncyCastle reads it.
        MimeMessage received = new MimeMessage(Session.getInstance(new Properties()),
                new ByteArrayInputStream(bytes.toByteArray()));

        // An opaque signature is sent as application/pkcs7-mime, whereas a detached one would be
        // multipart/signed.
        assertTrue(received.getContentType().startsWith("application/pkcs7-mime"));

        // Only the first signer is checked.
        SignerInformation signer = new SMIMESigned(received).getSignerInfos().getSigners().iterator().next();

        // SHA512WITHRSA shows up in the signer info as the NIST SHA-512 digest OID.
        assertEquals(NISTObjectIdentifiers.id_sha512.getId(), signer.getDigestAlgOID());
    }
}
