/*
 * Tests the root certificate view reached from the launcher. The first test imports a root from a
 * file and others from the system CA store, then moves one root to the certificate store. Each
 * step is checked against roots.rootStore, roots.certificateStore and the list count, measured
 * against the stock roots already present. The second test checks the status icon shown for each
 * root, which status reads as a drawable resource id once background checks have run, and which
 * options menu items the view offers.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.await;
import static com.calvoria.android.application.TestSupport.awaitStartedActivity;
import static com.calvoria.android.application.TestSupport.awaitStockRoots;
import static com.calvoria.android.application.TestSupport.clickContextMenuItem;
import static com.calvoria.android.application.TestSupport.clickRow;
import static com.calvoria.android.application.TestSupport.keyPair;
import static com.calvoria.android.application.TestSupport.launcher;
import static com.calvoria.android.application.TestSupport.openStarted;
import static com.calvoria.android.application.TestSupport.pick;
import static com.calvoria.android.application.TestSupport.root;
import static com.calvoria.android.application.TestSupport.systemCAStore;
import static com.calvoria.android.application.TestSupport.storeCertificates;
import static com.calvoria.android.application.TestSupport.testFile;
import static com.calvoria.android.application.activity.CertificateViewTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;

import java.security.Security;
import java.security.cert.X509Certificate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RootCertificatesTest
{
    @After
    public void closeDatabase()
    {
        // Security providers are registered JVM-wide, so the provider named HarmonyJSSE is removed
        // to keep it out of later tests.
        Security.removeProvider("HarmonyJSSE");
        TestSupport.closeDatabase();
    }

    private static CertificateViewActivity openRoots()
    {
        // Row 2 of the launcher opens the certificate view on the root store.
        clickRow(launcher(), 2);

        return openStarted(CertificateViewActivity.class);
    }

    private static int status(CertificateViewActivity view, int position)
    {
        ListView list = view.findViewById(R.id.list);
        ImageView icon = list.getAdapter().getView(position, null, list).findViewById(R.id.certificateViewStatusIcon);

        // The drawable's resource id lets the test compare the icon with the R.drawable status
        // constants.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void importsRootsFromAFileAndFromTheSystemAndMovesOneToTheCertificates() throws Exception
    {
        X509Certificate fileRoot = root("CN=File Root", keyPair());
        X509Certificate systemRoot = root("CN=System Root", keyPair());

        systemCAStore(systemRoot);
        // The count returned here is the baseline that the list must show before anything is
        // imported.
        int stock = awaitStockRoots();

        CertificateViewActivity roots = openRoots();
        assertEquals(stock, roots.getListAdapter().getCount());

        shadowOf(roots).clickMenuItem(R.id.certificate_view_menu_import_certificates);
        Intent started = awaitStartedActivity(ImportCertificatesActivity.class);
        ImportCertificatesActivity importer = Robolectric.buildActivity(ImportCertificatesActivity.class, started).setup().get();
        // Started from the root list, the importer has the root store selected by default.
        assertTrue(importer.rootStoreRadioButton.isChecked());

        importer.browseButton.performClick();
        // pick supplies the DER-encoded root as the file chosen through browse.
        pick(importer, testFile("root.cer", fileRoot.getEncoded()));
        importer.importButton.performClick();
        // The message box marks that the import has finished; the result is then handed back to
        // the list so that it reloads.
        awaitStartedActivity(SimpleMessageBoxActivity.class);

        shadowOf(roots).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(roots.rootStore.contains(fileRoot));
        assertEquals(stock + 1, roots.getListAdapter().getCount());

        shadowOf(roots).clickMenuItem(R.id.certificate_view_menu_import_system_roots);
        // Importing system roots needs confirmation, and idling the main looper runs the work the
        // click posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The system import runs asynchronously, so the list is polled until it holds the stock
        // count plus two.
        await(() -> roots.getListAdapter().getCount() == stock + 2);
        assertTrue(roots.rootStore.contains(systemRoot));

        // row finds the position by name, and moving the root takes it out of the root store and
        // out of this list.
        clickContextMenuItem(roots, row(roots, "File Root"), R.id.certificate_view_menu_move_to_certificates);
        assertTrue(roots.certificateStore.contains(fileRoot));
        assertFalse(roots.rootStore.contains(fileRoot));
        assertEquals(stock + 1, roots.getListAdapter().getCount());
    }

    @Test
    public void marksARootInvalidOnlyWhenExpiredAndOffersNoKeyActions() throws Exception
    {
        java.security.KeyPair keys = keyPair();
        X509Certificate current = root("CN=Current Root", keys);
        // The expired root is signed by the current root's key, with both validity offsets before
        // now.
        X509Certificate expired = TestSupport.issue("CN=Expired Root", null, keyPair(), current, keys.getPrivate(), -30, -1);
        // The stray root is signed by an unrelated key, so its signature does not match the
        // current root.
        X509Certificate unverifiable = TestSupport.issue("CN=Stray Root", null, keyPair(), current,
                keyPair().getPrivate(), -1, 30);

        storeCertificates("roots", current, expired, unverifiable);

        CertificateViewActivity roots = openRoots();

        // Status icons start as unknown and change when background checks finish, so all three are
        // polled first.
        await(() -> status(roots, row(roots, "Current Root")) != R.drawable.certificate_status_unknown &&
                status(roots, row(roots, "Expired Root")) != R.drawable.certificate_status_unknown &&
                status(roots, row(roots, "Stray Root")) != R.drawable.certificate_status_unknown);

        assertEquals(R.drawable.certificate_status_valid, status(roots, row(roots, "Current Root")));
        assertEquals(R.drawable.certificate_status_invalid, status(roots, row(roots, "Expired Root")));
        // Only expiry marks a root invalid here: the stray root with the non-matching signature
        // still shows as valid.
        assertEquals(R.drawable.certificate_status_valid, status(roots, row(roots, "Stray Root")));

        // The menu is created and prepared by hand so that item visibility can be read without a
        // real options menu.
        RoboMenu menu = new RoboMenu(roots);
        roots.onCreateOptionsMenu(menu);
        roots.onPrepareOptionsMenu(menu);
        // The root view does not offer key creation, but it does offer the system root import.
        assertFalse(menu.findItem(R.id.certificate_view_menu_create_new_key).isVisible());
        assertTrue(menu.findItem(R.id.certificate_view_menu_import_system_roots).isVisible());
    }
}
