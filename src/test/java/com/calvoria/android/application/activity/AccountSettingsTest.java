/*
 * Robolectric test that runs the account settings screen end to end. It makes two own keys, the
 * second marked as signer. It opens the account screen from the launcher's settings, edits the
 * defaults, and swaps the signer through the certificate list in single-select mode. It then
 * checks that compose opens with those defaults and that "Send My Certificate" attaches the chosen
 * certificate. Every step reads and writes the same SharedPreferences through prefs(), so the
 * assertions depend on the order of the steps.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.await;
import static com.calvoria.android.application.TestSupport.awaitStartedActivity;
import static com.calvoria.android.application.TestSupport.clickRow;
import static com.calvoria.android.application.TestSupport.createOwnKey;
import static com.calvoria.android.application.TestSupport.launcher;
import static com.calvoria.android.application.TestSupport.openStarted;
import static com.calvoria.android.application.TestSupport.prefs;
import static com.calvoria.android.application.activity.CertificateViewTest.row;
import static com.calvoria.android.application.activity.SMTPAccountSettingsTest.openSettings;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;

import java.io.ByteArrayInputStream;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import mitm.common.security.certificate.X509CertificateInspector;
import mitm.common.security.certstore.X509CertStoreEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Account settings: the defaults that compose reads, and the signer chosen from the keys
 * in the certificate list, which "Send My Certificate" then sends.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest
{
    /**
     * JUnit calls this after every test, whether it passed or failed.
     */
    @After
    public void closeDatabase() {
        TestSupport.closeDatabase();
    }

    @Test
    public void savesDefaultsAndTheSignerChosenFromTheKeys() throws Exception
    {
        // The first key carries the passphrase that the second key creation below relies on being
        // cached.
        createOwnKey("alice@example.com", "secret passphrase");

        // A second key, made while the passphrase is still cached, becomes the signer.
        Activity second = Robolectric.buildActivity(CreateKeyAndCertificateActivity.class).setup().get();
        ((EditText) second.findViewById(R.id.createKeyEmail)).setText("alice@work.example");
        ((EditText) second.findViewById(R.id.createKeyName)).setText("Alice at work");
        ((CheckBox) second.findViewById(R.id.createKeySetAsSigning)).setChecked(true);
        // Key creation finishes asynchronously, so the activity's result code is polled rather
        // than read at once.
        second.findViewById(R.id.createKeyCreateButton).performClick();
        await(() -> shadowOf(second).getResultCode() == Activity.RESULT_OK);

        Calvoria calvoria = launcher();
        SettingsActivity settings = openSettings(calvoria);

        // Row 0 of the settings list leads to the account screen.
        clickRow(settings, 0);
        AccountSettingsActivity account = openStarted(AccountSettingsActivity.class);

        // Read before anything is changed, this holds the thumbprint of the key created last,
        // which was marked as signer.
        String madeLast = prefs().getString("account.signerThumbprint", null);

        // The signer label shows only the first 12 characters of the thumbprint.
        assertEquals(madeLast.substring(0, 12), account.signer.getText().toString());

        account.senderEdit.setText("alice@example.com");
        account.bccAddressEdit.setText("archive@example.com");
        account.signCheckBox.setChecked(false);
        account.encryptCheckBox.setChecked(true);
        account.bccToSelfCheckbox.setChecked(true);
        account.addSigLineCheckbox.setChecked(true);
        account.sigLineEdit.setText("-- Alice");

        // The click starts the picker rather than changing anything, so the started intent is
        // captured and its mode checked.
        account.selectSignerButton.performClick();

        Intent pick = awaitStartedActivity(CertificateViewActivity.class);
        assertEquals("SINGLE_SELECT_SIGNING_KEY", pick.getStringExtra("mode"));

        // Robolectric does not run started activities, so the picker is built by hand from the
        // captured intent.
        CertificateViewActivity keys = Robolectric.buildActivity(CertificateViewActivity.class, pick).setup().get();
        // Both keys created above appear, so the list has two rows.
        assertEquals(2, keys.getListAdapter().getCount());

        // Picking the first key's row guarantees a real change, as the next assertion confirms
        // against the current signer.
        int first = row(keys, "alice@example.com");
        String chosen = ((X509CertStoreEntry) keys.getListAdapter().getItem(first)).getThumbprint();

        assertNotEquals(madeLast, chosen);

        clickRow(keys, first);
        // The picker's result code and intent are handed back to the account screen as if the user
        // had returned from it.
        shadowOf(account).receiveResult(pick, shadowOf(keys).getResultCode(), shadowOf(keys).getResultIntent());

        assertEquals(chosen.substring(0, 12), account.signer.getText().toString());
        // The new signer reaches the preferences at once, before Save is pressed.
        assertEquals(chosen, prefs().getString("account.signerThumbprint", null));

        // Save writes the edited text fields and checkboxes, which the next two reads confirm.
        account.saveButton.performClick();

        assertEquals("archive@example.com", prefs().getString("account.bccAddress", null));
        assertEquals("-- Alice", prefs().getString("account.sigLine", null));

        // Compose starts from the saved defaults.
        clickRow(calvoria, 0);
        // Compose reads its initial state from the saved account defaults when it opens.
        ComposeMessageActivity compose = openStarted(ComposeMessageActivity.class);

        assertFalse(compose.signCheckBox.isChecked());
        assertTrue(compose.encryptCheckBox.isChecked());
        assertTrue(compose.bccToSelfCheckBox.isChecked());
        // With the signature line enabled, the body starts as two newlines followed by the saved
        // line.
        assertEquals("\n\n-- Alice", compose.bodyEdit.getText().toString());

        // "Send My Certificate" sends the chosen signer's certificate.
        TestSupport.clearStartedActivities();
        // The started-activity list was cleared just before, so the compose found next is the one
        // that row 7 starts.
        clickRow(calvoria, 7);

        // The message reaches compose as raw MIME bytes in an intent extra.
        byte[] mime = awaitStartedActivity(ComposeMessageActivity.class)
                .getByteArrayExtra("com.calvoria.android.common.mail.EMLMailResolver.mime");
        // A session with empty properties is enough to parse the bytes, since nothing is sent.
        MimeMultipart parts = (MimeMultipart) new MimeMessage(Session.getInstance(new Properties()),
                new ByteArrayInputStream(mime)).getContent();

        // The certificate is in body part 1 of the multipart, and it is parsed back as X.509 to
        // compare thumbprints.
        X509Certificate sent = (X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509")
                .generateCertificate(parts.getBodyPart(1).getInputStream());

        // The attachment is named after the certificate's address with a ".cer" suffix.
        assertEquals("alice@example.com.cer", parts.getBodyPart(1).getFileName());
        assertEquals(chosen, X509CertificateInspector.getThumbprint(sent));
    }
}
