/*
 * Tests PKCS#12 key import. pfx creates a root, a key pair and a certificate for that key signed
 * by the root, writes the key and chain to a password-protected file, and keeps the three objects
 * in fields for the checks. One test imports through the certificate list's menu with the right
 * file password, answers the passphrase prompt, and finds both the root and the private key in the
 * store. The other opens the file through another app's VIEW intent, gives a wrong password, and
 * expects the open error with nothing stored.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.alertMessage;
import static com.calvoria.android.application.TestSupport.answerPassphrase;
import static com.calvoria.android.application.TestSupport.application;
import static com.calvoria.android.application.TestSupport.await;
import static com.calvoria.android.application.TestSupport.awaitStartedActivity;
import static com.calvoria.android.application.TestSupport.issue;
import static com.calvoria.android.application.TestSupport.keyPair;
import static com.calvoria.android.application.TestSupport.openCertificateList;
import static com.calvoria.android.application.TestSupport.openStarted;
import static com.calvoria.android.application.TestSupport.pick;
import static com.calvoria.android.application.TestSupport.root;
import static com.calvoria.android.application.TestSupport.writePfx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;

import java.security.KeyPair;
import java.security.cert.X509Certificate;

import mitm.common.security.certificate.X509CertificateInspector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImportKeysTest
{
    @After
    public void closeDatabase() {
        TestSupport.closeDatabase();
    }

    /**
     * Set only by pfx, so they hold the objects of the file written last.
     */
    private X509Certificate root;
    private X509Certificate certificate;
    private KeyPair keys;

    private Uri pfx() throws Exception
    {
        KeyPair rootKeys = keyPair();
        root = root("CN=Import Root", rootKeys);

        keys = keyPair();
        certificate = issue("CN=Bob", "bob@example.com", keys, root, rootKeys.getPrivate(), -1, 365);

        // The file holds the private key, Bob's certificate and the root as its chain, protected
        // by the password the test types in.
        return writePfx("bob.pfx", keys.getPrivate(), "pfx password", certificate, root);
    }

    private ImportKeysActivity openImportKeys(CertificateViewActivity list, Uri file)
    {
        shadowOf(list).clickMenuItem(R.id.certificate_view_menu_import_keys);

        ImportKeysActivity activity = openStarted(ImportKeysActivity.class);

        activity.findViewById(R.id.importKeysBrowse).performClick();

        // Browsing must request content with ACTION_GET_CONTENT; the file is then supplied through
        // pick.
        assertEquals(Intent.ACTION_GET_CONTENT, pick(activity, file).getAction());

        return activity;
    }

    @Test
    public void importsKeyAndChainFromPkcs12IntoTheKeyStore() throws Exception
    {
        CertificateViewActivity list = openCertificateList();
        ImportKeysActivity activity = openImportKeys(list, pfx());

        ((EditText) activity.findViewById(R.id.importKeysPassword)).setText("pfx password");
        activity.findViewById(R.id.importKeysButton).performClick();

        // After the file password, a passphrase prompt appears and is answered before the import
        // completes.
        answerPassphrase("key store passphrase");

        // The import finishes asynchronously, so the test waits for RESULT_OK before reading the
        // result message.
        await(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);

        // The key entry; the root comes in with the key's chain.
        assertEquals(application().getString(R.string.import_keys_result_single),
                awaitStartedActivity(SimpleMessageBoxActivity.class).getStringExtra(SimpleMessageBoxActivity.TEXT_EXTRA_PARAM));

        assertNotNull(list.certificateStore.getByThumbprint(X509CertificateInspector.getThumbprint(root)));
        // The stored private key, found through the certificate's thumbprint, must equal the one
        // written to the file.
        assertEquals(keys.getPrivate(), list.certificateStore.getKeyAndCertificate(list.certificateStore.getByThumbprint(
                X509CertificateInspector.getThumbprint(certificate))).getPrivateKey());
    }

    @Test
    public void wrongPasswordOfAFileFromAnotherAppShowsErrorAndKeepsTheScreen() throws Exception
    {
        // Another app opens a .pfx: the VIEW intent resolves to the import screen, which takes its data.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(pfx(), "application/x-pkcs12");
        ResolveInfo resolved = application().getPackageManager().resolveActivity(view, 0);

        // The manifest must route application/x-pkcs12 VIEW intents to this screen.
        assertEquals(ImportKeysActivity.class.getName(), resolved.activityInfo.name);

        // setClassName with the application context makes the intent explicit for the resolved
        // screen.
        ImportKeysActivity activity = Robolectric.buildActivity(ImportKeysActivity.class,
                view.setClassName(application(), resolved.activityInfo.name)).setup().get();

        ((EditText) activity.findViewById(R.id.importKeysPassword)).setText("wrong");
        activity.findViewById(R.id.importKeysButton).performClick();

        String message = application().getString(R.string.import_keys_eror_open_keys);

        await(() -> message.equals(alertMessage()));

        // A wrong password keeps the screen open for another try, and the certificate list opened
        // afterwards has no entry for the certificate's thumbprint.
        assertFalse(activity.isFinishing());
        assertNull(openCertificateList().certificateStore.getByThumbprint(X509CertificateInspector.getThumbprint(certificate)));
    }
}
