/*
 * Checks CRL import as the user reaches it. openImport goes from the launcher to the CRL list and
 * its import menu item, and keeps the list in a field so tests can inspect its store and hand the
 * import result back to it. One test imports a freshly signed CRL from a file and finds it in the
 * store and in the list. The other presses import with no file chosen, then with a file that holds
 * no CRL.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.alertMessage;
import static com.calvoria.android.application.TestSupport.await;
import static com.calvoria.android.application.TestSupport.awaitStartedActivity;
import static com.calvoria.android.application.TestSupport.clickRow;
import static com.calvoria.android.application.TestSupport.crl;
import static com.calvoria.android.application.TestSupport.keyPair;
import static com.calvoria.android.application.TestSupport.launcher;
import static com.calvoria.android.application.TestSupport.openStarted;
import static com.calvoria.android.application.TestSupport.pick;
import static com.calvoria.android.application.TestSupport.root;
import static com.calvoria.android.application.TestSupport.testFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509CRL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImportCRLsTest
{
    /**
     * Set by openImport; the import screen's result is fed back to this same list instance.
     */
    private CRLViewActivity list;

    @After
    public void closeDatabase() {
        TestSupport.closeDatabase();
    }

    /**
     * The CRL list from the launcher, then its "import" menu item.
     */
    private ImportCRLsActivity openImport()
    {
        // Row 3 of the launcher opens the CRL list, so a change in the launcher's row order breaks
        // this test.
        clickRow(launcher(), 3);
        list = openStarted(CRLViewActivity.class);
        shadowOf(list).clickMenuItem(R.id.crl_view_menu_import);

        return openStarted(ImportCRLsActivity.class);
    }

    @Test
    public void importsTheCRLsOfAFileAndTheListShowsThem() throws Exception
    {
        KeyPair caKeys = keyPair();
        // The CRL is signed by a freshly made root, so its encoding differs on each run.
        X509CRL crl = crl(root("CN=Test CA", caKeys), caKeys.getPrivate());
        ImportCRLsActivity activity = openImport();

        activity.findViewById(R.id.importCRLsBrowse).performClick();
        pick(activity, testFile("ca.crl", crl.getEncoded()));
        activity.findViewById(R.id.importCRLsButton).performClick();

        // The count comes from the message box's intent extra, and by then the CRL is already in
        // the list's store.
        assertEquals("1 CRL was imported.", awaitStartedActivity(SimpleMessageBoxActivity.class)
                .getStringExtra(SimpleMessageBoxActivity.TEXT_EXTRA_PARAM));
        assertTrue(list.crlStore.contains(crl));

        // Robolectric does not deliver activity results itself, so the import screen's result code
        // is handed to the list by hand, after which the list shows one row.
        shadowOf(list).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), null);
        assertEquals(1, list.getListAdapter().getCount());
    }

    @Test
    public void noFileDoesNothingAndAFileWithoutCRLsShowsTheOpenError() throws Exception
    {
        ImportCRLsActivity activity = openImport();

        // With no file chosen, the button raises no alert.
        activity.findViewById(R.id.importCRLsButton).performClick();
        assertNull(alertMessage());

        activity.findViewById(R.id.importCRLsBrowse).performClick();
        pick(activity, testFile("notes.crl", "not a CRL".getBytes(StandardCharsets.US_ASCII)));
        activity.findViewById(R.id.importCRLsButton).performClick();

        // A file that yields no CRL brings up the open-error alert; the alert can appear after the
        // click returns, so the test waits for it.
        await(() -> activity.getString(R.string.import_crls_eror_open_crl).equals(alertMessage()));
    }
}
