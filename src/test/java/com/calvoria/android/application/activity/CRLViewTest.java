/*
 * Tests the CRL list and details screens against CRLs built in the test. A helper puts a CRL into
 * the app's CRL store through the list activity's own store, then reopens the list so that it
 * loads the CRL. One test follows a CRL from a trusted root through listing, details, export to a
 * picked file, and deletion that survives a screen recreation. The other checks that a CRL from an
 * issuer missing from the roots shows as invalid, and that details for a CRL removed from the
 * store report that it cannot be read.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.await;
import static com.calvoria.android.application.TestSupport.awaitStartedActivity;
import static com.calvoria.android.application.TestSupport.clickContextMenuItem;
import static com.calvoria.android.application.TestSupport.clickRow;
import static com.calvoria.android.application.TestSupport.crl;
import static com.calvoria.android.application.TestSupport.keyPair;
import static com.calvoria.android.application.TestSupport.launcher;
import static com.calvoria.android.application.TestSupport.openStarted;
import static com.calvoria.android.application.TestSupport.pick;
import static com.calvoria.android.application.TestSupport.root;
import static com.calvoria.android.application.TestSupport.storeCertificates;
import static com.calvoria.android.application.TestSupport.testFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import mitm.common.util.CloseableIteratorUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CRLViewTest
{
    /**
     * JUnit calls this after every test, whether it passed or failed.
     */
    @After
    public void closeDatabase() {
        TestSupport.closeDatabase();
    }

    /**
     * Opens "Certificate Revocation Lists" from the launcher after the CRL has been put into the
     * app's CRL store (through a first visit of the list).
     */
    private static CRLViewActivity openCRLListWith(X509CRL crl) throws Exception
    {
        Calvoria calvoria = launcher();

        // Launcher row 3 opens the CRL list; this first visit only gives access to its crlStore.
        clickRow(calvoria, 3);
        openStarted(CRLViewActivity.class).crlStore.addCRL(crl);

        // The list opened first was created before the CRL was added, so a second visit is needed
        // to see it.
        clickRow(calvoria, 3);

        return openStarted(CRLViewActivity.class);
    }

    /**
     * Gives the resource id the drawable was inflated from, so status icons can be compared with
     * R.drawable constants.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsACRLShowsItsDetailsExportsAndDeletesIt() throws Exception
    {
        KeyPair caKeys = keyPair();
        X509Certificate ca = root("CN=Test CA", caKeys);
        X509CRL crl = crl(ca, caKeys.getPrivate());
        // Storing the CA under "roots" lets the CRL's issuer be trusted, which the valid status
        // icon below depends on.
        storeCertificates("roots", ca);

        CRLViewActivity view = openCRLListWith(crl);
        ListView list = view.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.crlViewIssuer))
                .getText().toString().contains("Test CA"));

        clickRow(view, 0);
        CRLDetailsActivity details = openStarted(CRLDetailsActivity.class);
        assertTrue(details.issuerView.getText().toString().contains("Test CA"));
        // The CRL built by crl() carries number 1.
        assertEquals("1", details.crlNumberView.getText().toString());
        // The status is worked out in the background, so the icon is polled until it turns valid.
        await(() -> icon(details.statusIcon) == R.drawable.certificate_status_valid);

        // Export opens a create-document picker, which pick answers with the test file.
        shadowOf(details).clickMenuItem(R.id.crl_details_menu_export);
        // The file starts empty, so any bytes in it afterwards come from the export.
        Uri file = testFile("export.crl", new byte[0]);
        Intent picker = pick(details, file);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertTrue(picker.getStringExtra(Intent.EXTRA_TITLE).endsWith(".crl"));
        // The export writes the CRL's DER encoding unchanged.
        assertArrayEquals(crl.getEncoded(), Files.readAllBytes(new File(file.getPath()).toPath()));

        // The screen is recreated (turned) while the delete confirmation shows: OK still deletes.
        ActivityController<CRLViewActivity> turning = Robolectric.buildActivity(CRLViewActivity.class, view.getIntent())
                .setup();
        // Long-press menu on row 0, choosing delete, which puts up the confirmation dialog.
        clickContextMenuItem(turning.get(), 0, R.id.crl_view_menu_delete);
        // Recreating the activity while the dialog shows checks that the confirmation still acts
        // on the right CRL.
        turning.recreate();
        // The positive button of the latest dialog confirms the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the delete and the list refresh finish before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        ListView turned = turning.get().findViewById(R.id.list);
        assertEquals(0, turned.getAdapter().getCount());
        // Asking the store directly shows that the CRL itself was removed, not only its row in the
        // list.
        assertEquals(0, view.crlStore.getCRLs(null).size());
    }

    @Test
    public void aCRLOfAnUntrustedIssuerIsInvalidAndAMissingCRLCannotBeRead() throws Exception
    {
        KeyPair caKeys = keyPair();
        // The root is not stored under "roots" here, so the CRL's issuer is not trusted.
        CRLViewActivity view = openCRLListWith(crl(root("CN=Unknown CA", caKeys), caKeys.getPrivate()));

        clickRow(view, 0);
        // The details intent is kept so the same screen can be opened again after the CRL is
        // removed.
        Intent detailsIntent = awaitStartedActivity(CRLDetailsActivity.class);
        CRLDetailsActivity details = Robolectric.buildActivity(CRLDetailsActivity.class, detailsIntent).setup().get();
        // With no trusted issuer, the status settles on the invalid icon.
        await(() -> icon(details.statusIcon) == R.drawable.certificate_status_invalid);
        // An invalid status also shows the failure message.
        assertEquals(View.VISIBLE, details.failureMessageView.getVisibility());

        // Removes the only CRL in the store, taken from the store's iterator.
        view.crlStore.remove(CloseableIteratorUtils.toList(view.crlStore.getCRLStoreIterator(null, null, null)).get(0));
        // Reopening details with the same intent now finds no CRL, which shows the toast checked
        // below.
        Robolectric.buildActivity(CRLDetailsActivity.class, detailsIntent).setup();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The CRL could not be read"));
    }
}
