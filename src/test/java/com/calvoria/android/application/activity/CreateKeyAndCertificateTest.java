/*
 * Drives the key-creation screen opened from the certificate list's menu. The first test fills the
 * form, checks the signing box and answers the passphrase prompt. It then checks the stored
 * private key, the whitelisted trust-list entry, the validity in whole days, and the new row after
 * the list receives the result. The second test blanks one field at a time and expects that
 * field's alert message.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.alertMessage;
import static com.calvoria.android.application.TestSupport.answerPassphrase;
import static com.calvoria.android.application.TestSupport.application;
import static com.calvoria.android.application.TestSupport.await;
import static com.calvoria.android.application.TestSupport.awaitStartedActivity;
import static com.calvoria.android.application.TestSupport.openCertificateList;
import static com.calvoria.android.application.TestSupport.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;

import java.util.stream.IntStream;

import mitm.common.security.certstore.X509CertStoreEntry;
import mitm.common.security.ctl.CTLEntryStatus;

import org.apache.commons.lang.StringUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateKeyAndCertificateTest
{
    /**
     * Runs after every test so that the database opened through the support helpers is closed
     * before the next test.
     */
    @After
    public void closeDatabase() {
        TestSupport.closeDatabase();
    }

    @Test
    public void createsKeyAndCertificateInTheKeyStore() throws Exception
    {
        CertificateViewActivity list = openCertificateList();

        // The menu click only starts the creation screen, and openStarted then picks up the
        // activity that click launched.
        shadowOf(list).clickMenuItem(R.id.certificate_view_menu_create_new_key);

        CreateKeyAndCertificateActivity activity = openStarted(CreateKeyAndCertificateActivity.class);

        ((EditText) activity.findViewById(R.id.createKeyEmail)).setText("alice@example.com");
        ((EditText) activity.findViewById(R.id.createKeyName)).setText("Alice");
        ((EditText) activity.findViewById(R.id.createKeyDaysValid)).setText("365");
        ((CheckBox) activity.findViewById(R.id.createKeySetAsSigning)).setChecked(true);

        // The click does not finish the work on its own: creation goes on only after the
        // passphrase prompt is answered on the next line.
        activity.findViewById(R.id.createKeyCreateButton).performClick();

        answerPassphrase("secret passphrase");

        // The result code is set some time after the click, so the test waits for RESULT_OK
        // instead of reading it at once.
        await(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);

        assertEquals(application().getString(R.string.create_key_and_certificate_final),
                awaitStartedActivity(SimpleMessageBoxActivity.class).getStringExtra(SimpleMessageBoxActivity.TEXT_EXTRA_PARAM));

        // The new certificate's thumbprint is read from the account settings as the signer,
        // because the signing box was checked; the lookups below all go through it.
        String thumbprint = activity.accountSettings.getSignerThumbprint();

        assertNotNull(activity.keyAndCertStore.getKeyAndCertificate(activity.keyAndCertStore.getByThumbprint(thumbprint))
                .getPrivateKey());
        // Besides having its private key in the store, the new certificate must be marked
        // whitelisted in the trust list.
        assertEquals(CTLEntryStatus.WHITELISTED, activity.ctl.getEntry(thumbprint).getStatus());

        // Valid for the days entered.
        long days = (activity.keyAndCertStore.getByThumbprint(thumbprint).getCertificate().getNotAfter().getTime()
                - System.currentTimeMillis()) / 86400000L;

        // With the expiry 365 days after creation, the milliseconds that pass before this line
        // make the difference slightly less than 365 × 86400000, and integer division truncates it
        // to 364.
        assertEquals(364, days);

        // The list reloads on the result and shows the new entry with its key.
        shadowOf(list).receiveResult(activity.getIntent(), Activity.RESULT_OK, null);

        ListAdapter rows = ((ListView) list.findViewById(R.id.list)).getAdapter();

        // Scans every row for one with the same thumbprint, a non-empty key alias and the entered
        // email, which shows that receiveResult made the list reload.
        assertTrue(IntStream.range(0, rows.getCount()).mapToObj(i -> (X509CertStoreEntry) rows.getItem(i)).anyMatch(
                entry -> entry.getThumbprint().equals(thumbprint) && StringUtils.isNotEmpty(entry.getKeyAlias())
                        && entry.getEmail().contains("alice@example.com")));
    }

    @Test
    public void blankFieldShowsItsDialog()
    {
        shadowOf(openCertificateList()).clickMenuItem(R.id.certificate_view_menu_create_new_key);

        CreateKeyAndCertificateActivity activity = openStarted(CreateKeyAndCertificateActivity.class);

        // Email and name start filled, so the first click below can only complain about the days
        // field.
        EditText email = activity.findViewById(R.id.createKeyEmail);
        EditText name = activity.findViewById(R.id.createKeyName);
        EditText days = activity.findViewById(R.id.createKeyDaysValid);

        email.setText("alice@example.com");
        name.setText("Alice");

        // A single space counts as not set, just like an empty field.
        days.setText(" ");
        assertDialog(activity, R.string.create_key_and_certificate_days_not_set);

        // Each step repairs the field that failed before and blanks the next one, so only one
        // field is blank per click.
        days.setText("30");
        email.setText("");
        assertDialog(activity, R.string.create_key_and_certificate_email_not_set);

        email.setText("alice@example.com");
        name.setText("  ");
        assertDialog(activity, R.string.create_key_and_certificate_name_not_set);
    }

    /**
     * Clicks Create and compares the text of the latest alert with the given string resource.
     */
    private static void assertDialog(Activity activity, int message)
    {
        activity.findViewById(R.id.createKeyCreateButton).performClick();

        assertEquals(activity.getString(message), alertMessage());
    }
}
