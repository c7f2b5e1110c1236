/*
 * Builds S/MIME and plain messages in memory with BouncyCastle and hands them to the message
 * viewer, either through the launcher's file picker or as an external view intent. It then checks
 * what the viewer shows: headers, body HTML, signature status, decryption errors and attachments.
 * The static helpers build MIME text with CRLF line ends, wrap entities in signed or enveloped
 * CMS, and read values from the viewer's views. awaitAction drains the activities started so far
 * until one with the wanted action appears. The message cache provider is checked through the part
 * URIs that the attachment preview hands out.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.alertMessage;
import static com.calvoria.android.application.TestSupport.answerPassphrase;
import static com.calvoria.android.application.TestSupport.application;
import static com.calvoria.android.application.TestSupport.await;
import static com.calvoria.android.application.TestSupport.clickRow;
import static com.calvoria.android.application.TestSupport.createOwnKey;
import static com.calvoria.android.application.TestSupport.issue;
import static com.calvoria.android.application.TestSupport.keyPair;
import static com.calvoria.android.application.TestSupport.launcher;
import static com.calvoria.android.application.TestSupport.openStarted;
import static com.calvoria.android.application.TestSupport.storeCertificates;
import static com.calvoria.android.application.TestSupport.testFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;
import com.calvoria.android.common.provider.MessageCacheContentProvider;
import com.calvoria.android.common.security.certstore.X509CertStoreExtImpl;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;

import mitm.common.security.certificate.X509CertificateInspector;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Opening, decrypting and verifying a message in the viewer, and the message cache
 * provider that serves its parts. The messages are made with BouncyCastle.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewMessageTest
{
    @After
    public void closeDatabase() {
        // Runs after every test, whether or not the test opened a key store.
        TestSupport.closeDatabase();
    }

    static final String ALICE = "alice@example.com";
    static final String BOB = "bob@example.com";

    /**
     * Bob is the sender and Alice one of two recipients. message appends MIME-Version after these
     * lines.
     */
    static final String HEADERS = "From: " + BOB + "\nTo: " + ALICE + ", carol@example.com\nSubject: Signed hello\n";

    /**
     * A two-part body with a text part and a notes.txt attachment. It is written with LF line
     * ends, and crlf turns them into CRLF before use.
     */
    static final String ENTITY = "Content-Type: multipart/mixed; boundary=\"inner\"\n\n--inner\n"
            + "Content-Type: text/plain; charset=us-ascii\n\nHello Alice\n--inner\n"
            + "Content-Type: text/plain; name=notes.txt\nContent-Disposition: attachment; filename=notes.txt\n\n"
            + "attached notes\n--inner--\n";

    @Test
    public void openMessageShowsValidSignatureBodyAndSavesAndPreviewsAttachment() throws Exception
    {
        KeyPair rootKey = keyPair();
        X509Certificate root = TestSupport.root("CN=Root", rootKey);
        KeyPair bobKey = keyPair();
        // Bob's certificate is issued by a root that is stored below, so his signature can verify.
        X509Certificate bob = issue("CN=Bob", BOB, bobKey, root, rootKey.getPrivate(), -1, 365);

        Calvoria calvoria = launcher();
        storeCertificates("roots", root);

        // Row 8 of the launcher asks for a file with ACTION_GET_CONTENT, and the result hands back
        // the signed test file.
        clickRow(calvoria, 8);
        shadowOf(calvoria).receiveResult(awaitAction(Intent.ACTION_GET_CONTENT), Activity.RESULT_OK, new Intent()
                .setData(testFile("signed.eml", message(HEADERS, signed(crlf(ENTITY), bobKey, bob)))));

        ViewMessageActivity viewer = openStarted(ViewMessageActivity.class);
        TextView signatureInfo = viewer.findViewById(R.id.smimeInfoViewSignatureInfo);
        // Verification runs in the background, so the test waits until the signer's email appears
        // in the signature info.
        await(() -> signatureInfo.getText().toString().contains(BOB));

        assertEquals("Signed hello", text(viewer, R.id.headersViewSubject));
        assertEquals(R.drawable.certificate_status_valid, signatureIcon(viewer));
        assertTrue(body(viewer).contains("Hello Alice"));
        // Opening the signed message also puts Bob's certificate into the key and certificate
        // store.
        assertNotNull(viewer.keyAndCertStore.getByThumbprint(X509CertificateInspector.getThumbprint(bob)));

        View attachment = ((ViewGroup) viewer.findViewById(R.id.attachmentsViewAttachments)).getChildAt(0);
        // Saving asks for a target with ACTION_CREATE_DOCUMENT, and the result gives a file in the
        // cache directory.
        attachment.findViewById(R.id.attachmentsViewRowSaveButton).performClick();
        File saved = new File(application().getCacheDir(), "saved.txt");
        shadowOf(viewer).receiveResult(awaitAction(Intent.ACTION_CREATE_DOCUMENT), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(saved)));

        assertEquals("attached notes", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.US_ASCII));

        attachment.findViewById(R.id.attachmentsViewRowPreviewButton).performClick();
        // The preview button starts a view intent whose URI points into the message cache
        // provider.
        Uri part = awaitAction(Intent.ACTION_VIEW).getData();
        ContentResolver resolver = viewer.getContentResolver();

        assertEquals("com.calvoria.android.common.provider.messagecache", part.getAuthority());
        assertEquals("text/plain", resolver.getType(part));
        assertEquals("attached notes", IOUtils.toString(resolver.openInputStream(part), StandardCharsets.US_ASCII));
        // A path the provider does not know gives no type.
        assertNull(resolver.getType(part.buildUpon().path("unknown/part/1").build()));

        // The attachment, while it is open, keeps its content when the body part is read.
        Uri body = MessageCacheContentProvider.buildPartUri(part.getPathSegments().get(0)).buildUpon().appendPath("0").build();

        // Reading the body while the attachment stream is still open must not change what the
        // attachment stream returns.
        try (InputStream attached = resolver.openInputStream(part)) {
            assertTrue(IOUtils.toString(resolver.openInputStream(body), StandardCharsets.US_ASCII).contains("Hello Alice"));
            assertEquals("attached notes", IOUtils.toString(attached, StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void externalP7mIsDecryptedWithTheKeyStoreKeyAfterThePassphrase() throws Exception
    {
        createOwnKey(ALICE, "passphrase");
        // A timeout of 0 makes the key store ask for the passphrase for this decryption.
        setPassphraseTimeout(0);

        // The envelope holds a whole MIME entity with its own Subject, encrypted to the user's own
        // certificate.
        Uri p7m = testFile("secret.p7m", envelope(crlf("Subject: Secret hello\nContent-Type: text/plain\n\n"
                + "The secret text\n"), ownCertificate()));

        // Opened as a bare .p7m file with the pkcs7-mime type rather than inside a message.
        ViewMessageActivity viewer = openExternally(p7m, "application/pkcs7-mime");
        answerPassphrase("passphrase");

        assertTrue(body(viewer).contains("The secret text"));
        assertEquals("Secret hello", text(viewer, R.id.headersViewSubject));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.smimeInfoViewEncryptionGroup).getVisibility());

        ((ViewGroup) viewer.findViewById(R.id.smimeInfoViewLayersGroup)).getChildAt(0).performClick();

        // The first layer row opens a dialog that shows the issuer of the own certificate, whose
        // CN is the address.
        assertTrue(alertMessage().contains("Issuer: CN=" + ALICE));
    }

    @Test
    public void messageForAKeyNotHeldIsFlaggedAndItsPreviewDisabled() throws Exception
    {
        // A certificate whose private key the key store does not hold.
        X509Certificate other = TestSupport.root("CN=Other", keyPair());

        // The envelope is wrapped in a pkcs7-mime entity under the usual headers, so the viewer
        // meets it as an attachment-like part.
        ViewMessageActivity viewer = openExternally(testFile("other.eml", message(HEADERS,
                smime(envelope(crlf(ENTITY), other)))), "message/rfc822");

        TextView error = viewer.findViewById(R.id.smimeInfoViewErrorMessage);
        await(() -> error.getVisibility() == View.VISIBLE);

        // The key-not-found text shows, and the preview of the undecryptable part is disabled.
        assertEquals(viewer.getString(R.string.smime_info_decyryption_key_not_found), error.getText().toString());
        View attachment = ((ViewGroup) viewer.findViewById(R.id.attachmentsViewAttachments)).getChildAt(0);
        assertFalse(attachment.findViewById(R.id.attachmentsViewRowPreviewButton).isEnabled());
    }

    @Test
    public void signatureByAnUntrustedCertificateIsInvalid() throws Exception
    {
        KeyPair rootKey = keyPair();
        KeyPair bobKey = keyPair();
        // The root is never stored, so the chain does not reach a trusted root.
        X509Certificate bob = issue("CN=Bob", BOB, bobKey, TestSupport.root("CN=Unknown root", rootKey),
                rootKey.getPrivate(), -1, 365);

        ViewMessageActivity viewer = openExternally(testFile("untrusted.eml", message(HEADERS,
                signed(crlf(ENTITY), bobKey, bob))), "message/rfc822");

        TextView error = viewer.findViewById(R.id.smimeInfoViewErrorMessage);
        await(() -> error.getVisibility() == View.VISIBLE);

        assertEquals(R.drawable.certificate_status_invalid, signatureIcon(viewer));
        // The body is still shown even though the signature is invalid.
        assertTrue(body(viewer).contains("Hello Alice"));
    }

    @Test
    public void plainMessageHasNoSMIMEInfoAndOtherFilesAreHandedOn() throws Exception
    {
        ViewMessageActivity viewer = openExternally(testFile("plain.eml", message(HEADERS, crlf(ENTITY))),
                "message/rfc822");

        assertTrue(body(viewer).contains("Hello Alice"));
        // The message has no S/MIME layer, so the S/MIME info view is hidden.
        assertEquals(View.GONE, viewer.findViewById(R.id.view_message_smimeInfoView).getVisibility());

        Uri picture = testFile("picture.png", new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // A file that is not a message, opened with the message/rfc822 type.
        ViewMessageActivity other = openExternally(picture, "message/rfc822");
        Intent handedOn = awaitAction(Intent.ACTION_VIEW);

        // The viewer passes it on unchanged as a view intent with the detected type, and then
        // finishes.
        assertEquals(picture, handedOn.getData());
        assertEquals("image/png", handedOn.getType());
        await(other::isFinishing);
    }

    static ViewMessageActivity openExternally(Uri uri, String type)
    {
        // The intent is limited to this app and resolved through the package manager. If the
        // manifest does not cover the type, there is no resolution and the call fails.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).setPackage(application().getPackageName());
        ResolveInfo viewer = application().getPackageManager().resolveActivity(view, 0);

        view.setClassName(viewer.activityInfo.packageName, viewer.activityInfo.name);

        // setup runs create, start and resume, so the viewer begins loading before this returns.
        return Robolectric.buildActivity(ViewMessageActivity.class, view).setup().get();
    }

    static ViewGroup bodies(Activity viewer) {
        return viewer.findViewById(R.id.view_message_body_group);
    }

    /**
     * The HTML that the first body view of the viewer shows, once it shows one.
     */
    static String body(Activity viewer)
    {
        // Body views are added once the message has been parsed, so this waits for the first one.
        await(() -> bodies(viewer).getChildCount() > 0);

        WebView web = bodies(viewer).getChildAt(0).findViewById(R.id.view_message_html_view_body);

        // Taken from the last loadDataWithBaseURL call that the WebView's shadow recorded.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int signatureIcon(Activity viewer) {
        // Compares the drawable by the resource id it was created from.
        return shadowOf(((ImageView) viewer.findViewById(R.id.smimeInfoViewSignatureIcon)).getDrawable())
                .getCreatedFromResId();
    }

    static Intent awaitAction(String action)
    {
        // A one-element array carries the matching intent out of the lambda.
        Intent[] started = new Intent[1];

        await(() -> {
            Intent next;

            // Started activities are taken in order, and those with another action are dropped. An
            // earlier unrelated start does not block the match, but later calls cannot see it.
            do {
                next = shadowOf(application()).getNextStartedActivity();
            }
            while (next != null && !action.equals(next.getAction()));

            started[0] = next;

            // Returns false while the queue is empty, so await keeps polling.
            return next != null;
        });

        return started[0];
    }

    /**
     * The key store passphrase is asked for at every use, as a timeout of 0 seconds in the key
     * store settings gives.
     */
    static void setPassphraseTimeout(int seconds) {
        // Stored as a string in the default preferences file.
        application().getSharedPreferences("default", 0).edit().putString("smime.passphraseTimeout",
                Integer.toString(seconds)).commit();
    }

    /**
     * The certificate of the user's own key: the account's signer after createOwnKey.
     */
    static X509Certificate ownCertificate() throws Exception {
        // Looks up the certificate in the certificates store by the thumbprint held in
        // account.signerThumbprint.
        return new X509CertStoreExtImpl("certificates", OpenHelperManager.getHelper(application()).getConnectionSource())
                .getByThumbprint(application().getSharedPreferences("default", 0).getString("account.signerThumbprint",
                null)).getCertificate();
    }

    /**
     * An application/pkcs7-mime entity that holds the CMS structure.
     */
    static byte[] smime(byte[] cms) {
        // The base64 text has LF line ends, and crlf turns all of them into CRLF.
        return crlf("Content-Type: application/pkcs7-mime; smime-type=enveloped-data; name=smime.p7m\n"
                + "Content-Transfer-Encoding: base64\n\n" + base64(cms) + "\n");
    }

    static byte[] envelope(byte[] entity, X509Certificate recipient) throws Exception
    {
        CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();

        generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(recipient));

        // The content is encrypted with AES128_CBC, and the recipient info carries the content key
        // for the recipient's public key.
        return generator.generate(new CMSProcessableByteArray(entity), new JceCMSContentEncryptorBuilder(
                CMSAlgorithm.AES128_CBC).build()).getEncoded();
    }

    static byte[] crlf(String text) {
        // The input must use bare LF line ends; an existing CRLF would become CR CR LF.
        return text.replace("\n", "\r\n").getBytes(StandardCharsets.US_ASCII);
    }

    static byte[] message(String headers, byte[] entity) {
        // MIME-Version follows the given headers, and the entity supplies its own Content-Type and
        // the blank line after the headers.
        return concat(crlf(headers + "MIME-Version: 1.0\n"), entity);
    }

    /**
     * A multipart/signed entity over the given entity, with a detached CMS signature made by bcpkix.
     */
    static byte[] signed(byte[] entity, KeyPair key, X509Certificate certificate) throws Exception
    {
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();

        generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA",
                key.getPrivate(), certificate));
        generator.addCertificates(new JcaCertStore(Collections.singletonList(certificate)));

        // false leaves the content out of the CMS structure, making the signature detached. The
        // same entity bytes are placed as the first part, so any change to them breaks
        // verification.
        byte[] signature = generator.generate(new CMSProcessableByteArray(entity), false).getEncoded();

        return concat(crlf("Content-Type: multipart/signed; protocol=\"application/pkcs7-signature\"; "
                + "micalg=sha-256; boundary=\"outer\"\n\n--outer\n"), entity, crlf("\n--outer\n"
                + "Content-Type: application/pkcs7-signature; name=smime.p7s\nContent-Transfer-Encoding: base64\n"
                + "Content-Disposition: attachment; filename=smime.p7s\n\n"
                + base64(signature) + "\n--outer--\n"));
    }

    static String base64(byte[] data) {
        // Lines are cut at 76 characters and end in bare LF.
        return Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(data);
    }

    static byte[] concat(byte[]... parts)
    {
        StringBuilder joined = new StringBuilder();

        for (byte[] part : parts) {
            // ISO-8859-1 maps each byte to one char and back, so binary CMS bytes pass through
            // unchanged.
            joined.append(new String(part, StandardCharsets.ISO_8859_1));
        }

        return joined.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
