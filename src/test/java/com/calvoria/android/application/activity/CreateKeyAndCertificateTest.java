package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.answerPassphrase;
import static com.calvoria.android.application.TestSupport.application;
import static com.calvoria.android.application.TestSupport.await;
import static com.calvoria.android.application.TestSupport.awaitStartedActivity;
import static com.calvoria.android.application.TestSupport.openCertificateList;
import static com.calvoria.android.application.TestSupport.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.calvoria.android.application.R;

import mitm.common.security.certificate.X509CertificateInspector;
import mitm.common.security.ctl.CTLEntryStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CreateKeyAndCertificateTest
{
    @Test
    public void createsKeyAndCertificateInTheKeyStore() throws Exception
    {
        CertificateViewActivity list = openCertificateList();

        shadowOf(list).clickMenuItem(R.id.certificate_view_menu_create_new_key);

        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        CreateKeyAndCertificateActivity activity = openStarted(CreateKeyAndCertificateActivity.class);

        ((EditText) activity.findViewById(R.id.createKeyEmail)).setText("alice@example.com");
        ((EditText) activity.findViewById(R.id.createKeyName)).setText("Alice");
        ((EditText) activity.findViewById(R.id.createKeyDaysValid)).setText("365");
        ((CheckBox) activity.findViewById(R.id.createKeySetAsSigning)).setChecked(true);

        activity.findViewById(R.id.createKeyCreateButton).performClick();

        answerPassphrase("secret passphrase");

        await(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);

        assertEquals(application().getString(R.string.create_key_and_certificate_final),
                awaitStartedActivity(SimpleMessageBoxActivity.class).getStringExtra(SimpleMessageBoxActivity.TEXT_EXTRA_PARAM));

        String thumbprint = activity.accountSettings.getSignerThumbprint();

        assertTrue(activity.keyAndCertStore.getKeyAndCertificate(activity.keyAndCertStore.getByThumbprint(thumbprint))
                .getPrivateKey() != null);
        assertEquals(CTLEntryStatus.WHITELISTED, activity.ctl.getEntry(thumbprint).getStatus());
        assertEquals(thumbprint, X509CertificateInspector.getThumbprint(activity.keyAndCertStore.getByThumbprint(
                thumbprint).getCertificate()));

        // The list reloads on the result and shows the new entry.
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, null);

        assertEquals(1, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void blankFieldShowsItsDialog()
    {
        CreateKeyAndCertificateActivity activity = openCertificateListMenu();

        EditText email = activity.findViewById(R.id.createKeyEmail);
        EditText name = activity.findViewById(R.id.createKeyName);
        EditText days = activity.findViewById(R.id.createKeyDaysValid);

        email.setText("alice@example.com");
        name.setText("Alice");

        days.setText(" ");
        assertDialog(activity, R.string.create_key_and_certificate_days_not_set);

        days.setText("30");
        email.setText("");
        assertDialog(activity, R.string.create_key_and_certificate_email_not_set);

        email.setText("alice@example.com");
        name.setText("  ");
        assertDialog(activity, R.string.create_key_and_certificate_name_not_set);

        assertEquals(0, activity.keyAndCertStore.size());
    }

    private static CreateKeyAndCertificateActivity openCertificateListMenu()
    {
        shadowOf(openCertificateList()).clickMenuItem(R.id.certificate_view_menu_create_new_key);

        return openStarted(CreateKeyAndCertificateActivity.class);
    }

    private static void assertDialog(Activity activity, int message)
    {
        activity.findViewById(R.id.createKeyCreateButton).performClick();

        assertEquals(activity.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
