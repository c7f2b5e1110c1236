/*
 * Checks the certificate list screen: listing, filtering by text, opening details, handing a
 * certificate to the trust list screen, deleting after confirmation, and moving a certificate to
 * the roots store. A second test checks that an own key entry cannot be moved to the roots and
 * survives a cancelled delete. Rows are found by their content through row, which
 * CertificateDetailsTest also uses to open a certificate.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.awaitStartedActivity;
import static com.calvoria.android.application.TestSupport.awaitStockRoots;
import static com.calvoria.android.application.TestSupport.clickContextMenuItem;
import static com.calvoria.android.application.TestSupport.clickRow;
import static com.calvoria.android.application.TestSupport.createOwnKey;
import static com.calvoria.android.application.TestSupport.issue;
import static com.calvoria.android.application.TestSupport.keyPair;
import static com.calvoria.android.application.TestSupport.openCertificateList;
import static com.calvoria.android.application.TestSupport.root;
import static com.calvoria.android.application.TestSupport.storeCertificates;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoria.android.application.CertificateStore;
import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;

import java.security.KeyPair;
import java.security.cert.X509Certificate;

import mitm.common.security.certificate.X509CertificateInspector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CertificateViewTest
{
    @After
    public void closeDatabase() {
        TestSupport.closeDatabase();
    }

    /**
     * The row that shows the e-mail address, or whose subject holds the text; -1 if none.
     */
    static int row(CertificateViewActivity view, String text)
    {
        ListView list = view.findViewById(R.id.list);

        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            View row = list.getAdapter().getView(i, null, list);

            if (text.equals(((TextView) row.findViewById(R.id.certificateViewEmail)).getText().toString()) ||
                    ((TextView) row.findViewById(R.id.certificateViewSubject)).getText().toString().contains(text)) {
                return i;
            }
        }

        return -1;
    }

    @Test
    public void listsFiltersOpensDetailsHandsToCTLDeletesAndMovesToRoots() throws Exception
    {
        KeyPair rootKeys = keyPair();
        X509Certificate root = root("CN=Test Root", rootKeys);
        X509Certificate alice = issue("CN=Alice", "alice@example.com", keyPair(), root, rootKeys.getPrivate(), -1, 365);
        X509Certificate bob = issue("CN=Bob", "bob@example.com", keyPair(), root, rootKeys.getPrivate(), -1, 365);

        // Only Alice and Bob are stored, not the root, so the list holds exactly two rows.
        storeCertificates("certificates", alice, bob);

        CertificateViewActivity view = openCertificateList();

        assertEquals(2, view.getListAdapter().getCount());
        assertTrue(row(view, "alice@example.com") >= 0);

        // The search item opens the filter; applying "bob" leaves one row, Bob's, at index 0.
        shadowOf(view).clickMenuItem(R.id.certificate_view_menu_search);
        view.filterEdit.setText("bob");
        view.applyFilterButton.performClick();
        assertEquals(1, view.getListAdapter().getCount());
        assertEquals(0, row(view, "bob@example.com"));

        // Choosing search again drops the filter, and the full list of two returns.
        shadowOf(view).clickMenuItem(R.id.certificate_view_menu_search);
        assertEquals(2, view.getListAdapter().getCount());

        clickRow(view, row(view, "alice@example.com"));
        Intent details = awaitStartedActivity(CertificateDetailsActivity.class);
        assertEquals(CertificateStore.CERTIFICATE, details.getSerializableExtra(CertificateDetailsActivity.STORE_PARAM));
        assertEquals(X509CertificateInspector.getThumbprint(alice), details.getStringExtra(CertificateDetailsActivity.THUMBPRINT_PARAM));

        // Adding to the CTL starts the add screen with the certificate's thumbprint in the
        // "thumbprint" extra.
        clickContextMenuItem(view, row(view, "alice@example.com"), R.id.certificate_view_menu_add_to_ctl);
        assertEquals(X509CertificateInspector.getThumbprint(alice), awaitStartedActivity(AddCTLEntryActivity.class)
                .getStringExtra("thumbprint"));

        // The certificate list offers no move-to-certificates item, so the helper gives null for
        // it.
        assertNull(clickContextMenuItem(view, 0, R.id.certificate_view_menu_move_to_certificates));

        clickContextMenuItem(view, row(view, "alice@example.com"), R.id.certificate_view_menu_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the confirmation posted before the store and the
        // list are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.certificateStore.contains(alice));
        assertEquals(1, view.getListAdapter().getCount());

        // After Alice's deletion, Bob is the only row. Moving him to roots takes him out of the
        // certificate store and empties the list.
        clickContextMenuItem(view, 0, R.id.certificate_view_menu_move_to_roots);
        assertTrue(view.rootStore.contains(bob));
        assertFalse(view.certificateStore.contains(bob));
        assertEquals(0, view.getListAdapter().getCount());
    }

    @Test
    public void keepsAKeyEntryOutOfTheRootsAndKeepsTheEntryWhenDeleteIsCancelled() throws Exception
    {
        // The stock root count is taken first, so the end can show the roots store did not grow.
        int stockRoots = awaitStockRoots();

        createOwnKey("me@example.com", "secret passphrase");

        CertificateViewActivity view = openCertificateList();

        assertFalse(clickContextMenuItem(view, 0, R.id.certificate_view_menu_move_to_roots).isEnabled());

        clickContextMenuItem(view, 0, R.id.certificate_view_menu_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With delete cancelled, the key entry remains the single certificate and the roots keep
        // their stock count.
        assertEquals(1, view.certificateStore.size());
        assertEquals(stockRoots, view.rootStore.size());
    }
}
