package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.answerPassphrase;
import static com.calvoria.android.application.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calvoria.android.application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateKeyAndCertificateTest
{
    @Test
    public void createsKeyAndCertificateInTheKeyStore() throws Exception
    {
        CreateKeyAndCertificateActivity activity = Robolectric.buildActivity(CreateKeyAndCertificateActivity.class)
                .setup().get();

        ((EditText) activity.findViewById(R.id.createKeyEmail)).setText("alice@example.com");
        ((EditText) activity.findViewById(R.id.createKeyName)).setText("Alice");
        ((EditText) activity.findViewById(R.id.createKeyDaysValid)).setText("365");
        ((CheckBox) activity.findViewById(R.id.createKeySetAsSigning)).setChecked(true);

        activity.findViewById(R.id.createKeyCreateButton).performClick();

        answerPassphrase("secret passphrase");

        await(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);

        assertTrue(activity.accountSettings.getSignerThumbprint().length() > 0);
        assertEquals(1, activity.keyAndCertStore.size());
    }
}
