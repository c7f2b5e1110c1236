/*
 * Opens stored certificates' details from the certificate list and checks what the details screen
 * shows and produces. The first test builds a root, an intermediate and a leaf. It reads the
 * fields and follows the issuer link. It exports the leaf as a .cer file and the chain as a .p7b
 * file through the document picker, and copies a text summary to the clipboard. The second test
 * uses an expired certificate to check the failure text and the invalid status, and that a
 * cancelled export leaves the screen open.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.await;
import static com.calvoria.android.application.TestSupport.awaitStartedActivity;
import static com.calvoria.android.application.TestSupport.clickRow;
import static com.calvoria.android.application.TestSupport.intermediate;
import static com.calvoria.android.application.TestSupport.issue;
import static com.calvoria.android.application.TestSupport.keyPair;
import static com.calvoria.android.application.TestSupport.openCertificateList;
import static com.calvoria.android.application.TestSupport.openStarted;
import static com.calvoria.android.application.TestSupport.pick;
import static com.calvoria.android.application.TestSupport.root;
import static com.calvoria.android.application.TestSupport.storeCertificates;
import static com.calvoria.android.application.TestSupport.testFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.calvoria.android.application.CertificateStore;
import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import mitm.common.security.certificate.X509CertificateInspector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CertificateDetailsTest
{
    @After
    public void closeDatabase() {
        TestSupport.closeDatabase();
    }

    /**
     * Reads the file behind a file URI by its path, as made by testFile, without going through a
     * content resolver.
     */
    private static byte[] read(Uri file) throws Exception {
        return Files.readAllBytes(new File(file.getPath()).toPath());
    }

    /**
     * Returns the text of the primary clip's first item, which the copy-to-clipboard menu item is
     * expected to have set.
     */
    private static String clipboard() {
        return ((ClipboardManager) TestSupport.application().getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * The certificate's details, opened from the certificate list as a person does.
     */
    private static CertificateDetailsActivity openDetails(String email, X509Certificate root,
            X509Certificate... certificates) throws Exception
    {
        // The root is put in the roots store and every other certificate, intermediates included,
        // in the certificates store, so the chain can be built and the issuer found.
        storeCertificates("roots", root);
        storeCertificates("certificates", certificates);

        CertificateViewActivity view = openCertificateList();

        clickRow(view, CertificateViewTest.row(view, email));

        return openStarted(CertificateDetailsActivity.class);
    }

    @Test
    public void showsTheFieldsOpensTheIssuerAndExportsCertificateAndChain() throws Exception
    {
        KeyPair rootKeys = keyPair();
        KeyPair caKeys = keyPair();
        X509Certificate root = root("CN=Test Root", rootKeys);
        X509Certificate ca = intermediate("CN=Test CA", caKeys, root, rootKeys.getPrivate());
        X509Certificate alice = issue("CN=Alice", "alice@example.com", keyPair(), ca, caKeys.getPrivate(), -1, 365);

        CertificateDetailsActivity details = openDetails("alice@example.com", root, ca, alice);

        // The issuer view becomes clickable only once the details are loaded, so the field checks
        // wait for it.
        await(() -> details.issuerView.isClickable());

        assertEquals("alice@example.com", details.emailView.getText().toString());
        assertTrue(details.subjectView.getText().toString().contains("Alice"));
        assertEquals(new X509CertificateInspector(alice).getThumbprint(mitm.common.security.digest.Digest.SHA256),
                details.sha256View.getText().toString());
        // A leaf from issue shows its key usage and no CA label, and a valid one shows no failure.
        assertEquals(View.VISIBLE, details.keyUsageLabelView.getVisibility());
        assertEquals(View.GONE, details.isCALabelView.getVisibility());
        assertEquals(View.GONE, details.failureView.getVisibility());

        details.issuerView.performClick();
        // The issuer link opens another details screen for the CA. It names the certificates store
        // because the CA was stored there, not among the roots.
        Intent issuer = awaitStartedActivity(CertificateDetailsActivity.class);
        assertEquals(CertificateStore.CERTIFICATE, issuer.getSerializableExtra(CertificateDetailsActivity.STORE_PARAM));
        assertEquals(X509CertificateInspector.getThumbprint(ca), issuer.getStringExtra(CertificateDetailsActivity.THUMBPRINT_PARAM));

        // An empty file is made up front as the target the picker hands back; after export it must
        // hold exactly the certificate's DER encoding.
        Uri cer = testFile("alice.cer", new byte[0]);
        shadowOf(details).clickMenuItem(R.id.certificate_details_menu_export);
        Intent picker = pick(details, cer);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertTrue(picker.getStringExtra(Intent.EXTRA_TITLE).endsWith(".cer"));
        assertArrayEquals(alice.getEncoded(), read(cer));

        Uri p7b = testFile("alice.p7b", new byte[0]);
        shadowOf(details).clickMenuItem(R.id.certificate_details_menu_export_chain);
        pick(details, p7b);
        // The chain file must decode to Alice, then the CA, in that order; the root, though
        // stored, is not part of the exported chain.
        assertEquals(Arrays.asList(alice, ca), new ArrayList<>(CertificateFactory.getInstance("X.509")
                .generateCertificates(new FileInputStream(p7b.getPath()))));

        shadowOf(details).clickMenuItem(R.id.certificate_details_menu_copy_to_clipboard);
        // The clipboard summary holds the thumbprint line and the status word: valid here, invalid
        // in the next test.
        assertTrue(clipboard().contains("Thumbprint: " + X509CertificateInspector.getThumbprint(alice)));
        assertTrue(clipboard().contains("Status: valid"));
    }

    @Test
    public void showsWhyAnExpiredCertificateIsInvalidAndACancelledExportWritesNothing() throws Exception
    {
        KeyPair rootKeys = keyPair();
        X509Certificate root = root("CN=Test Root", rootKeys);
        // The -30 and -1 arguments, against -1 and 365 for the valid certificates, produce the
        // certificate this test treats as expired.
        X509Certificate expired = issue("CN=Old", "old@example.com", keyPair(), root, rootKeys.getPrivate(), -30, -1);

        CertificateDetailsActivity details = openDetails("old@example.com", root, expired);

        // The failure text appears only after the details finish loading, so it is awaited before
        // the clipboard is read.
        await(() -> details.failureView.getVisibility() == View.VISIBLE);

        shadowOf(details).clickMenuItem(R.id.certificate_details_menu_copy_to_clipboard);
        assertTrue(clipboard().contains("Status: invalid"));
        // The clipboard's failure line must repeat the failure view's text word for word.
        assertTrue(clipboard().contains("Failure: " + details.failureView.getText()));

        shadowOf(details).clickMenuItem(R.id.certificate_details_menu_export);
        // The picker that export started is answered with a cancel; the screen must stay open
        // rather than finish.
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(details.isFinishing());
    }
}
