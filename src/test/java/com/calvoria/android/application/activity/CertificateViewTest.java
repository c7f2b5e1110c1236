package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.awaitStartedActivity;
import static com.calvoria.android.application.TestSupport.clickContextMenuItem;
import static com.calvoria.android.application.TestSupport.clickRow;
import static com.calvoria.android.application.TestSupport.issue;
import static com.calvoria.android.application.TestSupport.keyPair;
import static com.calvoria.android.application.TestSupport.launcher;
import static com.calvoria.android.application.TestSupport.openStarted;
import static com.calvoria.android.application.TestSupport.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoria.android.application.CertificateStore;
import com.calvoria.android.application.R;
import com.calvoria.android.application.activity.Calvoria;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import mitm.common.security.certificate.X509CertificateInspector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CertificateViewTest
{
    private static String email(CertificateViewActivity view, int position)
    {
        ListView list = view.findViewById(R.id.list);

        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.certificateViewEmail))
                .getText().toString();
    }

    @Test
    public void listsFiltersOpensDetailsHandsToCTLDeletesAndMovesToRoots() throws Exception
    {
        KeyPair rootKeys = keyPair();
        X509Certificate root = root("CN=Test Root", rootKeys);
        X509Certificate alice = issue("CN=Alice", "alice@example.com", keyPair(), root, rootKeys.getPrivate(), -1, 365);
        X509Certificate bob = issue("CN=Bob", "bob@example.com", keyPair(), root, rootKeys.getPrivate(), -1, 365);

        Calvoria calvoria = launcher();
        clickRow(calvoria, 1);
        openStarted(CertificateViewActivity.class).keyAndCertificateWorkflow.addCertificates(Arrays.asList(alice, bob), null);

        clickRow(calvoria, 1);
        CertificateViewActivity view = openStarted(CertificateViewActivity.class);

        assertEquals(2, view.getListAdapter().getCount());
        assertEquals("alice@example.com", email(view, 0));

        shadowOf(view).clickMenuItem(R.id.certificate_view_menu_search);
        view.filterEdit.setText("bob");
        view.applyFilterButton.performClick();
        assertEquals(1, view.getListAdapter().getCount());
        assertEquals("bob@example.com", email(view, 0));

        shadowOf(view).clickMenuItem(R.id.certificate_view_menu_search);
        assertEquals(2, view.getListAdapter().getCount());

        clickRow(view, 0);
        Intent details = awaitStartedActivity(CertificateDetailsActivity.class);
        assertEquals(CertificateStore.CERTIFICATE, details.getSerializableExtra(CertificateDetailsActivity.STORE_PARAM));
        assertEquals(X509CertificateInspector.getThumbprint(alice), details.getStringExtra(CertificateDetailsActivity.THUMBPRINT_PARAM));

        clickContextMenuItem(view, 0, R.id.certificate_view_menu_add_to_ctl);
        assertEquals(X509CertificateInspector.getThumbprint(alice), awaitStartedActivity(AddCTLEntryActivity.class)
                .getStringExtra("thumbprint"));

        assertNull(clickContextMenuItem(view, 0, R.id.certificate_view_menu_move_to_certificates));

        clickContextMenuItem(view, 0, R.id.certificate_view_menu_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(view.certificateStore.contains(alice));
        assertEquals(1, view.getListAdapter().getCount());

        clickContextMenuItem(view, 0, R.id.certificate_view_menu_move_to_roots);
        assertTrue(view.rootStore.contains(bob));
        assertFalse(view.certificateStore.contains(bob));
        assertEquals(0, view.getListAdapter().getCount());
    }
}
