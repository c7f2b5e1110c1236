/*
 * Tests bulk certificate import, started from the certificate list's menu and from another app's
 * VIEW intent. pem builds PEM text from any number of certificates so a test can write several of
 * them into one file; the PKCS#7 test writes its file with CertificateUtils instead. The tests
 * check the count message and which store receives the certificates: the ordinary certificate
 * store by default, the root store when chosen. They also check that pressing import with no file
 * does nothing, and that a file without certificates shows the open error and keeps the screen.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.alertMessage;
import static com.calvoria.android.application.TestSupport.application;
import static com.calvoria.android.application.TestSupport.await;
import static com.calvoria.android.application.TestSupport.awaitStartedActivity;
import static com.calvoria.android.application.TestSupport.clickRow;
import static com.calvoria.android.application.TestSupport.launcher;
import static com.calvoria.android.application.TestSupport.openStarted;
import static com.calvoria.android.application.TestSupport.issue;
import static com.calvoria.android.application.TestSupport.keyPair;
import static com.calvoria.android.application.TestSupport.openCertificateList;
import static com.calvoria.android.application.TestSupport.pick;
import static com.calvoria.android.application.TestSupport.root;
import static com.calvoria.android.application.TestSupport.testFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;

import mitm.common.security.certificate.CertificateUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImportCertificatesTest
{
    @After
    public void closeDatabase() {
        TestSupport.closeDatabase();
    }

    /**
     * Each certificate becomes a BEGIN/END block of base64 wrapped at 64 characters. The encoder
     * adds no newline after the last line, so one is added before the END line. For example, 900
     * DER bytes give 1200 characters: 18 full lines and a last one of 48. With no arguments the
     * result is empty.
     */
    private static String pem(X509Certificate... certificates) throws Exception
    {
        StringBuilder pem = new StringBuilder();

        for (X509Certificate certificate : certificates) {
            pem.append("-----BEGIN CERTIFICATE-----\n").append(Base64.getMimeEncoder(64, new byte[] {'\n'})
                    .encodeToString(certificate.getEncoded())).append("\n-----END CERTIFICATE-----\n");
        }

        return pem.toString();
    }

    @Test
    public void importsAPemFileIntoTheCertificateStoreAndShowsTheCount() throws Exception
    {
        KeyPair rootKeys = keyPair();
        X509Certificate root = root("CN=Test Root", rootKeys);
        X509Certificate alice = issue("CN=Alice", "alice@example.com", keyPair(), root, rootKeys.getPrivate(), -1, 365);
        X509Certificate bob = issue("CN=Bob", "bob@example.com", keyPair(), root, rootKeys.getPrivate(), -1, 365);

        CertificateViewActivity view = openCertificateList();

        shadowOf(view).clickMenuItem(R.id.certificate_view_menu_import_certificates);
        Intent started = awaitStartedActivity(ImportCertificatesActivity.class);
        ImportCertificatesActivity importer = Robolectric.buildActivity(ImportCertificatesActivity.class, started).setup().get();

        // Opened from the ordinary certificate list, the screen preselects the certificate store
        // and disables the root store option.
        assertTrue(importer.certificateStoreRadioButton.isChecked());
        assertFalse(importer.rootStoreRadioButton.isEnabled());

        importer.browseButton.performClick();
        // Alice and Bob go into one PEM file, so the count must be two.
        pick(importer, testFile("two.pem", pem(alice, bob).getBytes("US-ASCII")));
        importer.importButton.performClick();

        Intent box = awaitStartedActivity(SimpleMessageBoxActivity.class);
        assertEquals("2 certificates were imported.", box.getStringExtra(SimpleMessageBoxActivity.TEXT_EXTRA_PARAM));
        // After RESULT_OK is passed back to the list, the list shows both certificates.
        assertEquals(Activity.RESULT_OK, shadowOf(importer).getResultCode());

        shadowOf(view).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(2, view.getListAdapter().getCount());
    }

    @Test
    public void importsAPkcs7FileFromAnotherAppIntoTheChosenRootStore() throws Exception
    {
        X509Certificate root = root("CN=Test Root", keyPair());
        ByteArrayOutputStream p7b = new ByteArrayOutputStream();
        CertificateUtils.writeCertificates(Arrays.asList(root), p7b);

        // The MIME type for PKCS#7 certificate bundles; the manifest must route it to the bulk
        // import screen.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(testFile("root.p7b", p7b.toByteArray()),
                "application/x-pkcs7-certificates");
        ResolveInfo resolved = application().getPackageManager().resolveActivity(view, 0);
        view.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);

        ImportCertificatesActivity importer = Robolectric.buildActivity(ImportCertificatesActivity.class, view).setup().get();

        // Coming from another app, the default is still the certificate store; here the root store
        // option is enabled and is picked by clicking it.
        assertTrue(importer.certificateStoreRadioButton.isChecked());
        importer.rootStoreRadioButton.performClick();
        importer.importButton.performClick();

        Intent box = awaitStartedActivity(SimpleMessageBoxActivity.class);
        assertEquals("1 certificate was imported.", box.getStringExtra(SimpleMessageBoxActivity.TEXT_EXTRA_PARAM));

        // Row 2 of the launcher opens the root list. The root must be in the root store and the
        // ordinary store must stay empty, which shows the choice was honoured.
        clickRow(launcher(), 2);
        CertificateViewActivity roots = openStarted(CertificateViewActivity.class);
        assertTrue(roots.rootStore.contains(root));
        assertEquals(0, roots.certificateStore.size());
    }

    @Test
    public void doesNothingWithoutAFileAndShowsAnErrorForAFileWithoutCertificates() throws Exception
    {
        // Built without an intent, so no file is set.
        ImportCertificatesActivity importer = Robolectric.buildActivity(ImportCertificatesActivity.class).setup().get();

        importer.importButton.performClick();
        // With no file, the import button starts nothing.
        assertNull(shadowOf(application()).getNextStartedActivity());

        importer.browseButton.performClick();
        Uri garbage = testFile("garbage.cer", "this is no certificate".getBytes("US-ASCII"));
        pick(importer, garbage);
        importer.importButton.performClick();

        await(() -> importer.getString(R.string.import_certificates_eror_open_certs).equals(alertMessage()));
        // After the error the screen stays open, so another file can be picked.
        assertFalse(importer.isFinishing());
    }
}
