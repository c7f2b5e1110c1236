/*
 * Tests the single-certificate import screen as another app reaches it. open resolves a VIEW
 * intent for an X.509 file through the manifest and starts the screen with it.
 * importAndReadTheMessage presses import, closes the resulting message box with RESULT_OK, checks
 * that the screen finished and returns the box's text. The tests cover a first import that
 * whitelists and stores the certificate, a second import of the same file that is refused with the
 * whitelist box locked, and three other inputs: no data, unreadable data, and a file with two
 * certificates, which is passed on to the bulk import screen.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.application;
import static com.calvoria.android.application.TestSupport.awaitStartedActivity;
import static com.calvoria.android.application.TestSupport.issue;
import static com.calvoria.android.application.TestSupport.keyPair;
import static com.calvoria.android.application.TestSupport.openCertificateList;
import static com.calvoria.android.application.TestSupport.root;
import static com.calvoria.android.application.TestSupport.testFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.calvoria.android.application.CertificateStore;
import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;

import java.security.KeyPair;
import java.security.cert.X509Certificate;

import mitm.common.security.certificate.X509CertificateInspector;
import mitm.common.security.ctl.CTLEntryStatus;
import mitm.common.security.digest.Digest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImportCertificateTest
{
    @After
    public void closeDatabase() {
        TestSupport.closeDatabase();
    }

    /**
     * Another app opens the file: its VIEW intent, resolved by the package manager.
     */
    private static ImportCertificateActivity open(Uri file)
    {
        // The MIME type must be one the import screen's intent filter accepts; otherwise
        // resolveActivity finds nothing and the component cannot be set.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(file, "application/x-x509-ca-cert");
        ResolveInfo resolved = application().getPackageManager().resolveActivity(view, 0);

        view.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);

        return Robolectric.buildActivity(ImportCertificateActivity.class, view).setup().get();
    }

    private static String importAndReadTheMessage(ImportCertificateActivity importer)
    {
        importer.importButton.performClick();

        Intent box = awaitStartedActivity(SimpleMessageBoxActivity.class);

        // The screen waits for the message box's result; feeding RESULT_OK back is what makes it
        // finish.
        shadowOf(importer).receiveResult(box, Activity.RESULT_OK, null);

        assertTrue(importer.isFinishing());

        return box.getStringExtra(SimpleMessageBoxActivity.TEXT_EXTRA_PARAM);
    }

    @Test
    public void importsACertificateFromAnotherAppWhitelistedAndShowsItsDetails() throws Exception
    {
        KeyPair rootKeys = keyPair();
        X509Certificate root = root("CN=Test Root", rootKeys);
        // Alice's certificate is issued by the test root and carries her e-mail address, which the
        // screen must show.
        X509Certificate alice = issue("CN=Alice", "alice@example.com", keyPair(), root, rootKeys.getPrivate(), -1, 365);

        ImportCertificateActivity importer = open(testFile("alice.cer", alice.getEncoded()));

        assertEquals("alice@example.com", importer.emailView.getText().toString());
        assertTrue(importer.subjectView.getText().toString().contains("Alice"));
        // The thumbprint view must equal the SHA-256 thumbprint computed separately from the same
        // certificate.
        assertEquals(new X509CertificateInspector(alice).getThumbprint(Digest.SHA256), importer.sha256View.getText().toString());
        // For a certificate not yet in the trust list, the whitelist box starts checked.
        assertTrue(importer.whitelistCheckBox.isChecked());

        importer.detailsButton.performClick();
        Intent details = awaitStartedActivity(CertificateDetailsActivity.class);
        // Details open before the import, so they are read from the TEMP store and not from a
        // permanent one.
        assertEquals(CertificateStore.TEMP, details.getSerializableExtra(CertificateDetailsActivity.STORE_PARAM));
        assertEquals("alice@example.com", Robolectric.buildActivity(CertificateDetailsActivity.class, details).setup().get()
                .emailView.getText().toString());

        assertEquals(importer.getString(R.string.import_certificate_imported), importAndReadTheMessage(importer));
        // Importing with the box checked leaves a WHITELISTED trust list entry for the thumbprint
        // and puts the certificate in the store that openCertificateList shows.
        assertEquals(CTLEntryStatus.WHITELISTED, importer.ctl.getEntry(X509CertificateInspector.getThumbprint(alice)).getStatus());
        assertTrue(openCertificateList().certificateStore.contains(alice));
    }

    @Test
    public void doesNotImportTwiceNorTouchAnExistingTrustListEntry() throws Exception
    {
        X509Certificate root = root("CN=Test Root", keyPair());
        Uri file = testFile("root.cer", root.getEncoded());

        // The first import creates the trust list entry that the second screen then finds.
        importAndReadTheMessage(open(file));

        ImportCertificateActivity again = open(file);

        // With an entry already present, the whitelist box is unchecked and disabled, so the
        // existing status cannot change, and the import reports that nothing was imported.
        assertFalse(again.whitelistCheckBox.isChecked());
        assertFalse(again.whitelistCheckBox.isEnabled());
        assertEquals(again.getString(R.string.import_certificate_not_imported), importAndReadTheMessage(again));
    }

    @Test
    public void refusesNoFileAndNoCertificateAndHandsSeveralToTheBulkImport() throws Exception
    {
        // Started without intent data, the screen finishes at once and shows the no-certificates
        // toast.
        Activity nothing = Robolectric.buildActivity(ImportCertificateActivity.class).setup().get();
        assertTrue(nothing.isFinishing());
        assertEquals(nothing.getString(R.string.import_certificate_no_certs), ShadowToast.getTextOfLatestToast());

        Activity garbage = open(testFile("garbage.cer", "no certificate".getBytes("US-ASCII")));
        assertTrue(garbage.isFinishing());
        assertEquals(garbage.getString(R.string.import_certificate_error_reading_cert), ShadowToast.getTextOfLatestToast());

        X509Certificate first = root("CN=First", keyPair());
        X509Certificate second = root("CN=Second", keyPair());
        // Two DER encodings placed back to back form one file that holds two certificates.
        byte[] both = new byte[first.getEncoded().length + second.getEncoded().length];
        System.arraycopy(first.getEncoded(), 0, both, 0, first.getEncoded().length);
        System.arraycopy(second.getEncoded(), 0, both, first.getEncoded().length, second.getEncoded().length);

        Activity several = open(testFile("both.cer", both));
        assertTrue(several.isFinishing());
        // The file's URI is forwarded to ImportCertificatesActivity while the single-certificate
        // screen finishes.
        assertEquals(testFile("both.cer", both), awaitStartedActivity(ImportCertificatesActivity.class).getData());
    }
}
