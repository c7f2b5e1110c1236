/*
 * Drives the certificate trust list screens under Robolectric. Entries are added through the add
 * screen, the list is refreshed by handing the add screen's result back to it, and rows are read
 * through the list's adapter. One test links a blacklisted entry to a stored certificate and
 * follows it into the details screen. One feeds blank, malformed and repeated thumbprints to the
 * add screen, and one deletes an entry through its confirmation dialog. The database is closed
 * after each test, so entries never carry over between tests.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.alertMessage;
import static com.calvoria.android.application.TestSupport.application;
import static com.calvoria.android.application.TestSupport.await;
import static com.calvoria.android.application.TestSupport.awaitStartedActivity;
import static com.calvoria.android.application.TestSupport.clickContextMenuItem;
import static com.calvoria.android.application.TestSupport.clickRow;
import static com.calvoria.android.application.TestSupport.issue;
import static com.calvoria.android.application.TestSupport.keyPair;
import static com.calvoria.android.application.TestSupport.launcher;
import static com.calvoria.android.application.TestSupport.openStarted;
import static com.calvoria.android.application.TestSupport.root;
import static com.calvoria.android.application.TestSupport.storeCertificates;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;

import java.security.KeyPair;
import java.security.cert.X509Certificate;

import mitm.common.security.certificate.X509CertificateInspector;
import mitm.common.security.ctl.CTLEntryStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CTLTest
{
    /**
     * Sixty-four hex digits, the length of a SHA-256 thumbprint written in hex; the invalid cases
     * below are made from it by dropping a digit or bringing in a non-hex letter.
     */
    private static final String THUMBPRINT = "0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF";

    @After
    public void closeDatabase() {
        TestSupport.closeDatabase();
    }

    /**
     * "Certificate Trust List" from the launcher; the controller drives the screen's lifecycle.
     */
    private static ActivityController<CTLViewActivity> openCTL()
    {
        clickRow(launcher(), 4);

        // The started intent is built into a fresh controller, and setup() runs create, start and
        // resume, so a test can later pause and resume the list itself.
        return Robolectric.buildActivity(CTLViewActivity.class, awaitStartedActivity(CTLViewActivity.class)).setup();
    }

    /**
     * Opens the add screen from the list's menu, fills it in and taps Add, then returns the add
     * screen so callers can check its result code, whether it finished, or the dialog it raised.
     * The status spinner is set by enum ordinal, so its entries must follow CTLEntryStatus order.
     * Allow expired is always ticked, which is why the allow-expired group shows on rows added
     * here.
     */
    private static AddCTLEntryActivity add(CTLViewActivity view, String thumbprint, CTLEntryStatus status)
    {
        shadowOf(view).clickMenuItem(R.id.ctl_view_menu_add_entry);

        AddCTLEntryActivity activity = openStarted(AddCTLEntryActivity.class);

        ((EditText) activity.findViewById(R.id.addCTLEntryThumbprint)).setText(thumbprint);
        ((Spinner) activity.findViewById(R.id.addCTLEntryStatus)).setSelection(status.ordinal());
        ((CheckBox) activity.findViewById(R.id.addCTLEntryAllowExpired)).setChecked(true);

        activity.findViewById(R.id.addCTLEntryAdd).performClick();

        return activity;
    }

    /**
     * Inflates the row anew from the adapter with no view to reuse, so each call reflects the
     * adapter's current data; the awaits below depend on this to see a row change.
     */
    private static View row(CTLViewActivity view, int position)
    {
        ListView list = view.findViewById(R.id.list);

        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void blacklistedEntryShowsItsCertificateAsUntrusted() throws Exception
    {
        ActivityController<CTLViewActivity> controller = openCTL();
        CTLViewActivity view = controller.get();

        KeyPair rootKeys = keyPair();
        X509Certificate root = root("CN=CTL Root", rootKeys);
        X509Certificate certificate = issue("CN=Carol", "carol@example.com", keyPair(), root, rootKeys.getPrivate(), -1, 365);

        // The root goes to the roots store and Carol's certificate to the certificates store, so
        // the list can find the certificate behind the blacklisted thumbprint.
        storeCertificates("roots", root);
        storeCertificates("certificates", certificate);

        String thumbprint = X509CertificateInspector.getThumbprint(certificate);

        // Typed in lower case, as sha256sum prints it; stored and found as the stores write it.
        AddCTLEntryActivity add = add(view, thumbprint.toLowerCase(), CTLEntryStatus.BLACKLISTED);

        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());

        // Back on the list: the result arrives before the screen resumes.
        controller.pause();
        shadowOf(view).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        controller.resume();

        assertEquals(thumbprint, ((TextView) row(view, 0).findViewById(R.id.ctlViewThumbprint)).getText().toString());
        assertEquals(View.VISIBLE, row(view, 0).findViewById(R.id.ctlViewBlacklistedGroup).getVisibility());
        assertEquals(View.GONE, row(view, 0).findViewById(R.id.ctlViewWhitelistedGroup).getVisibility());

        // Once the certificate is found in the store its thumbprint is underlined and opens it.
        await(() -> ((TextView) row(view, 0).findViewById(R.id.ctlViewThumbprint)).getText() instanceof Spanned);

        // The row is clicked only after the await, once its thumbprint has turned into a link.
        clickRow(view, 0);

        CertificateDetailsActivity details = openStarted(CertificateDetailsActivity.class);
        TextView failure = details.findViewById(R.id.certificateDetailsFailureMessage);

        // The details screen fills its failure view later, so it is awaited. With the entry
        // blacklisted, the screen must give the black-list message and the blacklisted status
        // icon.
        await(() -> failure.getVisibility() == View.VISIBLE);

        assertEquals("The certificate is black listed.", failure.getText().toString());
        assertEquals(R.drawable.certificate_status_blacklisted, shadowOf(((ImageView) details.findViewById(
                R.id.certificateDetailsStatusIcon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void blankInvalidOrDuplicateThumbprintShowsItsDialog()
    {
        CTLViewActivity view = openCTL().get();

        // The first entry is added as whitelisted so the last case can repeat it; the add screen
        // finishing shows it was accepted.
        assertTrue(add(view, THUMBPRINT, CTLEntryStatus.WHITELISTED).isFinishing());

        // Each case pairs typed text with the expected dialog: a blank; 63 digits after dropping
        // the first; the A digits replaced by the non-hex G; and the thumbprint already listed,
        // which counts as a duplicate even though it is now asked for as blacklisted.
        String[][] cases = {
                {" ", application().getString(R.string.add_ctl_entry_thumbprint_missing)},
                {THUMBPRINT.substring(1), application().getString(R.string.add_ctl_entry_thumbprint_invalid)},
                {THUMBPRINT.replace('A', 'G'), application().getString(R.string.add_ctl_entry_thumbprint_invalid)},
                {THUMBPRINT, application().getString(R.string.add_ctl_entry_already_added)}};

        // Each rejected entry must leave its add screen open behind the dialog.
        for (String[] c : cases)
        {
            AddCTLEntryActivity add = add(view, c[0], CTLEntryStatus.BLACKLISTED);

            assertEquals(c[1], alertMessage());
            assertFalse(add.isFinishing());
        }
    }

    @Test
    public void deleteRemovesTheEntryAfterConfirmation() throws Exception
    {
        CTLViewActivity view = openCTL().get();
        AddCTLEntryActivity add = add(view, THUMBPRINT, CTLEntryStatus.WHITELISTED);

        // Here the result is handed to the list while it is still resumed, and the row is read
        // straight after.
        shadowOf(view).receiveResult(add.getIntent(), Activity.RESULT_OK, null);

        assertEquals(View.VISIBLE, row(view, 0).findViewById(R.id.ctlViewAllowExpiredGroup).getVisibility());

        // Clearing earlier dialogs makes getLatestAlertDialog return the delete confirmation.
        ShadowAlertDialog.reset();
        clickContextMenuItem(view, 0, R.id.ctl_view_menu_delete);

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Deletion completes after the dialog, so the empty list is awaited; the null lookup
        // through the list's ctl then shows the entry left the store, not only the adapter.
        await(() -> ((ListView) view.findViewById(R.id.list)).getAdapter().getCount() == 0);
        assertNull(view.ctl.getEntry(THUMBPRINT));
    }
}
