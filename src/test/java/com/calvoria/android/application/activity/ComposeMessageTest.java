/*
 * Exercises the compose screen against a local GreenMail SMTP server and the app's own key. One
 * test sends four messages (signed, encrypted, both, and plain), then decrypts each with Bob's
 * private key and checks the signature against the own certificate before reading the body. Others
 * check the dialog listing missing settings, and the refusals for no recipients and for a
 * recipient with no certificate. The last two check both ways of attaching the own certificate:
 * the send-my-certificate launcher row and the attach menu item, which yields a content provider
 * URI. The server, when started, and the database are closed after each test.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.await;
import static com.calvoria.android.application.TestSupport.clickRow;
import static com.calvoria.android.application.TestSupport.createOwnKey;
import static com.calvoria.android.application.TestSupport.keyPair;
import static com.calvoria.android.application.TestSupport.launcher;
import static com.calvoria.android.application.TestSupport.openStarted;
import static com.calvoria.android.application.TestSupport.verified;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;
import com.icegreen.greenmail.util.GreenMail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimePart;

import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.mail.smime.SMIMEEnveloped;
import org.bouncycastle.mail.smime.SMIMEUtil;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Compose and send to a local SMTP server, send my certificate and attach my
 * certificate.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeMessageTest
{
    private static final String ALICE = "alice@example.com";

    /**
     * Stays null in tests that start no SMTP server, which is why the teardown checks it.
     */
    private GreenMail greenMail;

    @After
    public void stopServer()
    {
        if (greenMail != null) {
            greenMail.stop();
        }

        TestSupport.closeDatabase();
    }

    @Test
    public void sendsSignedEncryptedBothAndPlainMessagesOverSmtp() throws Exception
    {
        greenMail = TestSupport.smtpServer();

        createOwnKey(ALICE, "secret passphrase");

        KeyPair bobKeys = keyPair();
        KeyPair caKeys = keyPair();
        X509Certificate ca = TestSupport.root("CN=Test CA", caKeys);
        X509Certificate bob = TestSupport.issue("CN=Bob", "bob@example.com", bobKeys, ca, caKeys.getPrivate(), -1, 365);

        Calvoria calvoria = launcher();

        TestSupport.storeCertificates("roots", ca);
        TestSupport.storeCertificates("certificates", bob);

        // Each pair is {sign, encrypt}: signed only, encrypted only, both, then plain. Message i
        // carries subject "Test i" and body "Hello Bob i".
        boolean[][] modes = { { true, false }, { false, true }, { true, true }, { false, false } };

        for (int i = 0; i < modes.length; i++)
        {
            clickRow(calvoria, 0);
            ComposeMessageActivity compose = openStarted(ComposeMessageActivity.class);

            // Only the first compose screen is pointed at the server; the saved account and SMTP
            // settings are then read by the later screens.
            if (i == 0) {
                pointAtServer(compose);
            }

            compose.toView.setText("Bob <bob@example.com>");
            compose.subjectEdit.setText("Test " + i);
            compose.bodyEdit.setText("Hello Bob " + i);
            compose.signCheckBox.setChecked(modes[i][0]);
            compose.encryptCheckBox.setChecked(modes[i][1]);

            shadowOf(compose).clickMenuItem(R.id.compose_message_send_message_menuitem);

            // Copied into an effectively final local because the lambda cannot capture the
            // changing loop variable; for i = 3 the wait is for four received messages.
            int sent = i + 1;
            await(() -> greenMail.getReceivedMessages().length == sent && compose.isFinishing());

            MimePart part = received(i);

            // Decryption comes before verification because, when both are set, the signed part
            // lies inside the envelope. The recipient info is looked up by Bob's certificate and
            // opened with his private key.
            if (modes[i][1])
            {
                SMIMEEnveloped enveloped = new SMIMEEnveloped((MimeMessage) part);
                part = SMIMEUtil.toMimeBodyPart(enveloped.getRecipientInfos().get(new JceKeyTransRecipientId(bob))
                        .getContent(new JceKeyTransEnvelopedRecipient(bobKeys.getPrivate())));
            }

            if (modes[i][0]) {
                // The signature is checked against the sender's own certificate, which comes from
                // the key created for Alice.
                part = verified(part, ownCertificate(compose));
            }

            // After unwrapping, the text body must begin with the body typed for this message.
            assertTrue(((String) part.getContent()).startsWith("Hello Bob " + i));
        }
    }

    @Test
    public void composeListsMissingSettingsAndRefusesMessagesItCannotSend() throws Exception
    {
        clickRow(launcher(), 0);
        ComposeMessageActivity compose = openStarted(ComposeMessageActivity.class);

        // With no settings saved, the compose screen opens a dialog listing what is missing; three
        // rows are expected, the third being the SMTP host.
        ViewGroup missing = ShadowDialog.getLatestDialog().findViewById(R.id.items_dialog_row_group);

        assertEquals(3, missing.getChildCount());
        assertEquals(compose.getString(R.string.compose_message_required_settings_smtp_host),
                ((TextView) missing.getChildAt(2).findViewById(R.id.items_dialog_row_text)).getText().toString());

        shadowOf(compose).clickMenuItem(R.id.compose_message_send_message_menuitem);

        // Sending with no recipients is refused with a dialog, and no progress dialog is left
        // showing.
        assertEquals(compose.getString(R.string.compose_message_no_recipients_msg), dialogMessage());
        assertFalse(ShadowDialog.getShownDialogs().stream()
                .anyMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));

        // Sender and host are now set, and carol has no certificate in any store. Signing is
        // unchecked because this test creates no own key, and the awaited dialog must name carol.
        compose.accountSettings.setSender(ALICE);
        compose.accountSettings.save();
        compose.smtpAccountSettings.setHost("127.0.0.1");
        compose.smtpAccountSettings.save();
        compose.toView.setText("carol@example.com");
        compose.signCheckBox.setChecked(false);
        compose.encryptCheckBox.setChecked(true);

        shadowOf(compose).clickMenuItem(R.id.compose_message_send_message_menuitem);

        await(() -> dialogMessage().contains("carol@example.com"));
    }

    @Test
    public void sendMyCertificateOpensSimpleComposeWithTheOwnCertificateAttached() throws Exception
    {
        Calvoria calvoria = launcher();

        // Launcher row 7 opens the compose screen in its simple form, with the control group
        // hidden; with no own key yet, nothing is attached.
        clickRow(calvoria, 7);
        ComposeMessageActivity withoutCertificate = openStarted(ComposeMessageActivity.class);

        assertEquals(View.GONE, withoutCertificate.controlGroup.getVisibility());
        assertEquals(0, attachments(withoutCertificate).getChildCount());

        // Clearing the started intents makes the next openStarted pick up the compose screen
        // started after this point, not the first one.
        TestSupport.clearStartedActivities();
        createOwnKey(ALICE, "secret passphrase");
        withoutCertificate.accountSettings.setSender(ALICE);
        withoutCertificate.accountSettings.save();

        clickRow(calvoria, 7);
        ComposeMessageActivity compose = openStarted(ComposeMessageActivity.class);

        assertEquals(View.GONE, compose.controlGroup.getVisibility());
        assertArrayEquals(ownCertificate(compose).getEncoded(), read(preview(compose, ALICE + ".cer")));
    }

    @Test
    public void attachMyCertificateAddsTheCertificateProviderUri() throws Exception
    {
        clickRow(launcher(), 0);
        ComposeMessageActivity compose = openStarted(ComposeMessageActivity.class);

        shadowOf(compose).clickMenuItem(R.id.compose_message_attach_my_certificate_menuitem);

        // Without an own key, the attach item shows only the certificate-not-found dialog.
        assertEquals(compose.getString(R.string.compose_message_cert_not_found_msg), dialogMessage());

        TestSupport.clearStartedActivities();
        createOwnKey(ALICE, "secret passphrase");
        compose.accountSettings.setSender(ALICE);
        compose.accountSettings.save();

        shadowOf(compose).clickMenuItem(R.id.compose_message_attach_my_certificate_menuitem);

        Uri uri = preview(compose, ALICE + ".cer");

        // The attachment is served by the certificate content provider under the signer's
        // thumbprint, and reading it gives the own certificate's encoding.
        assertEquals("content://com.calvoria.android.common.provider.certificate/certificates/" +
                compose.accountSettings.getSignerThumbprint(), uri.toString());
        assertArrayEquals(ownCertificate(compose).getEncoded(), read(uri));
    }

    private static String dialogMessage() {
        // Reads the text of the latest dialog through the platform's android.R.id.message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static X509Certificate ownCertificate(ComposeMessageActivity compose) throws Exception {
        return compose.personalCertificateManager.getPersonalEncryptionCertificate(false);
    }

    private static ViewGroup attachments(ComposeMessageActivity compose) {
        return compose.findViewById(R.id.attachmentsViewAttachments);
    }

    /**
     * Taps "preview" on the attachment row with the filename and returns the URI that the viewer
     * is started with.
     */
    private static Uri preview(ComposeMessageActivity compose, String filename)
    {
        // Returns the data URI of the intent the preview button started; when no row has the
        // filename, an AssertionError naming it fails the test.
        ViewGroup rows = attachments(compose);

        for (int i = 0; i < rows.getChildCount(); i++)
        {
            View row = rows.getChildAt(i);

            if (filename.equals(((TextView) row.findViewById(R.id.attachmentsViewRowFilename)).getText().toString()))
            {
                row.findViewById(R.id.attachmentsViewRowPreviewButton).performClick();

                return shadowOf(compose).getNextStartedActivity().getData();
            }
        }

        throw new AssertionError("no attachment " + filename);
    }

    /**
     * The stream is left open: closing a provider's file descriptor needs java.io opened to
     * Robolectric, which the build's argLine does not do.
     */
    private static byte[] read(Uri uri) throws Exception {
        return TestSupport.application().getContentResolver().openInputStream(uri).readAllBytes();
    }

    /**
     * Saves Alice as sender and points SMTP at GreenMail's port on the loopback address.
     * Authentication and STARTTLS are off, so the client speaks plain SMTP to it.
     */
    private void pointAtServer(ComposeMessageActivity compose) throws Exception
    {
        compose.accountSettings.setSender(ALICE);
        compose.accountSettings.save();
        compose.smtpAccountSettings.setHost("127.0.0.1");
        compose.smtpAccountSettings.setPort(greenMail.getSmtp().getPort());
        compose.smtpAccountSettings.setAuthenticate(false);
        compose.smtpAccountSettings.setEnableStartTLS(false);
        compose.smtpAccountSettings.save();
    }

    /**
     * The message as it arrived, parsed with JavaMail from its raw bytes.
     */
    private MimeMessage received(int index) throws Exception
    {
        // The stored message is written out and reparsed with a fresh session so decryption and
        // verification work on the bytes as sent; index i is the i-th message received.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        greenMail.getReceivedMessages()[index].writeTo(bytes);

        return new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(bytes.toByteArray()));
    }
}
