/*
 * Tests the export screen, which writes keys and certificates to a PKCS#12 file chosen through the
 * create-document picker. One test opens it from a key's details screen and checks that the file
 * holds that key and its certificate. Another opens it from the list menu and checks that every
 * entry is exported and the name gets its extension. The last two cover a target that cannot be
 * written, and the blank-filename and password-mismatch alerts. The export helper picks the
 * target, starts the export, waits for the success toast and loads the file back with the given
 * password.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.alertMessage;
import static com.calvoria.android.application.TestSupport.application;
import static com.calvoria.android.application.TestSupport.await;
import static com.calvoria.android.application.TestSupport.awaitStartedActivity;
import static com.calvoria.android.application.TestSupport.clickRow;
import static com.calvoria.android.application.TestSupport.createOwnKey;
import static com.calvoria.android.application.TestSupport.keyPair;
import static com.calvoria.android.application.TestSupport.openCertificateList;
import static com.calvoria.android.application.TestSupport.openStarted;
import static com.calvoria.android.application.TestSupport.pick;
import static com.calvoria.android.application.TestSupport.root;
import static com.calvoria.android.application.TestSupport.storeCertificates;
import static com.calvoria.android.application.TestSupport.testFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.Collections;

import mitm.common.security.certstore.X509CertStoreEntry;

import org.apache.commons.lang.StringUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExportKeyTest
{
    @After
    public void closeDatabase() {
        TestSupport.closeDatabase();
    }

    private static void fill(ExportKeyActivity activity, String filename, String password, String repeat)
    {
        ((EditText) activity.findViewById(R.id.exportKeyFilename)).setText(filename);
        ((EditText) activity.findViewById(R.id.exportKeyPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.exportKeyPasswordRepeat)).setText(repeat);
    }

    /**
     * Picks the target file, exports, and returns the written PKCS#12 store.
     */
    private static KeyStore export(ExportKeyActivity activity, String password) throws Exception
    {
        // An empty file gives the picker a real URI, and the export writes into it.
        Uri target = testFile("target.pfx", new byte[0]);

        activity.findViewById(R.id.exportKeySelectFile).performClick();

        // pick answers the picker started by the select-file button and returns its intent, which
        // must ask to create a document.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick(activity, target).getAction());

        activity.findViewById(R.id.exportKeyFileButton).performClick();

        // The success toast marks the end of the export, so the file is read only after it
        // appears.
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        KeyStore pfx = KeyStore.getInstance("PKCS12");

        try (FileInputStream in = new FileInputStream(target.getPath())) {
            // Loading with the export password fails with an exception if the password or the file
            // content is wrong, and that fails the test.
            pfx.load(in, password.toCharArray());
        }

        return pfx;
    }

    @Test
    public void exportsTheKeyOfTheDetailsScreenToPkcs12() throws Exception
    {
        createOwnKey("alice@example.com", "passphrase");

        CertificateViewActivity list = openCertificateList();
        ListView rows = list.findViewById(R.id.list);
        int position = 0;

        // Skips rows without a key alias to reach the entry that has a private key.
        while (StringUtils.isEmpty(((X509CertStoreEntry) rows.getAdapter().getItem(position)).getKeyAlias())) {
            position++;
        }

        X509CertStoreEntry entry = (X509CertStoreEntry) rows.getAdapter().getItem(position);

        clickRow(list, position);

        CertificateDetailsActivity details = openStarted(CertificateDetailsActivity.class);

        shadowOf(details).clickMenuItem(R.id.certificate_details_menu_export_key);

        ExportKeyActivity activity = openStarted(ExportKeyActivity.class);

        fill(activity, "alice.p12", "pfx password", "pfx password");

        KeyStore pfx = export(activity, "pfx password");

        String alias = Collections.list(pfx.aliases()).get(0);

        assertEquals(1, pfx.size());
        assertEquals(entry.getCertificate(), pfx.getCertificate(alias));
        // The exported key must equal the private key held in the store for the same entry.
        assertEquals(activity.keyAndCertStore.getKeyAndCertificate(entry).getPrivateKey(),
                pfx.getKey(alias, "pfx password".toCharArray()));
    }

    @Test
    public void exportsAllEntriesFromTheListMenuAndAddsTheExtension() throws Exception
    {
        // A certificate without a key next to the own key; the export below must include both.
        storeCertificates("certificates", root("CN=No Key", keyPair()));
        createOwnKey("alice@example.com", "passphrase");

        shadowOf(openCertificateList()).clickMenuItem(R.id.certificate_view_menu_export_keys);

        ExportKeyActivity activity = openStarted(ExportKeyActivity.class);

        assertEquals(activity.getString(R.string.export_key_title_export_all), activity.getTitle().toString());

        fill(activity, "all", "pfx password", "pfx password");

        KeyStore pfx = export(activity, "pfx password");

        // The name was entered as "all", yet the file in the toast ends in all.pfx, so the
        // extension is added.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("all.pfx"));
        // The key entry and the certificate without a key.
        assertEquals(2, pfx.size());
        assertEquals(1, Collections.list(pfx.aliases()).stream().filter(alias -> isKeyEntry(pfx, alias)).count());
    }

    @Test
    public void anExportThatCannotBeWrittenShowsTheErrorAndNoSuccess() throws Exception
    {
        storeCertificates("certificates", root("CN=No Key", keyPair()));

        shadowOf(openCertificateList()).clickMenuItem(R.id.certificate_view_menu_export_keys);

        ExportKeyActivity activity = openStarted(ExportKeyActivity.class);

        fill(activity, "all", "pfx password", "pfx password");
        activity.findViewById(R.id.exportKeySelectFile).performClick();
        // The folder does not exist, so the document cannot be opened for writing.
        pick(activity, Uri.fromFile(new File(application().getCacheDir(), "missing/all.pfx")));
        activity.findViewById(R.id.exportKeyFileButton).performClick();

        // The failure is reported in a message box, and the toast stays null because no success
        // toast was shown.
        awaitStartedActivity(SimpleMessageBoxActivity.class);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankFilenameAndDifferentPasswordsShowTheirDialogs()
    {
        shadowOf(openCertificateList()).clickMenuItem(R.id.certificate_view_menu_export_keys);

        ExportKeyActivity activity = openStarted(ExportKeyActivity.class);

        // A filename made of one space counts as missing even though the passwords match.
        fill(activity, " ", "one", "one");
        activity.findViewById(R.id.exportKeyFileButton).performClick();

        assertEquals(application().getString(R.string.export_key_filename_missing), alertMessage());

        fill(activity, "keys.pfx", "one", "two");
        activity.findViewById(R.id.exportKeyFileButton).performClick();

        assertEquals(application().getString(R.string.export_key_passwords_not_same), alertMessage());
        // Neither failed check reaches the export, so no toast appears.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Wraps the checked KeyStoreException so the check can be used inside the stream filter
     * lambda.
     */
    private static boolean isKeyEntry(KeyStore keyStore, String alias)
    {
        try {
            return keyStore.isKeyEntry(alias);
        }
        catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
