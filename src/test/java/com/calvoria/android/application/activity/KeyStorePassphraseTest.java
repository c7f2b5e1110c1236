/*
 * Tests the key store passphrase prompt that appears while a key is being created. createKey
 * drives the certificate list's menu into the create-key screen and presses create. Creation then
 * waits on a NewTaskKeyStorePassphraseDialog, which prompt builds from the intent the app started.
 * Each test answers that prompt and then polls the create-key activity's result code, because
 * creation finishes asynchronously. The first test shortens the passphrase timeout in the default
 * shared preferences to force the existing passphrase to be asked for again.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.alertMessage;
import static com.calvoria.android.application.TestSupport.application;
import static com.calvoria.android.application.TestSupport.await;
import static com.calvoria.android.application.TestSupport.awaitStartedActivity;
import static com.calvoria.android.application.TestSupport.openCertificateList;
import static com.calvoria.android.application.TestSupport.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;
import com.calvoria.android.application.activity.dialog.NewTaskKeyStorePassphraseDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyStorePassphraseTest
{
    @After
    public void closeDatabase() {
        // Closing the database keeps the key store from one test out of the next.
        TestSupport.closeDatabase();
    }

    /**
     * Starts making a key from the certificate list; storing it needs the key store passphrase.
     */
    private static CreateKeyAndCertificateActivity createKey(CertificateViewActivity list, String email)
    {
        // The screen is reached through the list's menu, as a user would reach it.
        shadowOf(list).clickMenuItem(R.id.certificate_view_menu_create_new_key);

        CreateKeyAndCertificateActivity activity = openStarted(CreateKeyAndCertificateActivity.class);

        ((EditText) activity.findViewById(R.id.createKeyEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.createKeyName)).setText(email);
        ((EditText) activity.findViewById(R.id.createKeyDaysValid)).setText("30");

        // The click only starts the work; the result arrives after the passphrase prompt is
        // answered, so callers wait on the result code instead of checking it here.
        activity.findViewById(R.id.createKeyCreateButton).performClick();

        return activity;
    }

    /**
     * The prompt that the app has started, opened as the user sees it.
     */
    private static KeyStorePassphraseDialog prompt()
    {
        // Each call builds a fresh dialog from the most recently started intent, so after a
        // refused answer it picks up the prompt that was started again.
        return Robolectric.buildActivity(NewTaskKeyStorePassphraseDialog.class,
                awaitStartedActivity(NewTaskKeyStorePassphraseDialog.class)).setup().get();
    }

    /**
     * Only the given field is set; the other fields keep what the caller typed, such as the repeat
     * field filled before a new passphrase is confirmed.
     */
    private static void ok(KeyStorePassphraseDialog dialog, EditText field, String text)
    {
        field.setText(text);
        dialog.okButton.performClick();
    }

    @Test
    public void newPassphraseFirstThenAskedAgainAfterTimeoutAndWrongOneRefused() throws Exception
    {
        CertificateViewActivity list = openCertificateList();
        CreateKeyAndCertificateActivity first = createKey(list, "one@example.com");

        KeyStorePassphraseDialog dialog = prompt();

        // First use: a new passphrase is chosen, typed twice.
        assertEquals(View.GONE, dialog.currentPassphraseEditTextLayout.getVisibility());

        // The repeat field is filled before ok so that both new-passphrase fields hold the same
        // text.
        dialog.repeatPassphraseEditText.setText("passphrase");
        ok(dialog, dialog.newPassphraseEditText, "passphrase");

        // The key is stored only after the passphrase is accepted, and that happens off the test
        // thread, so the result is polled.
        await(() -> shadowOf(first).getResultCode() == Activity.RESULT_OK);

        // A timeout of "1" combined with the 1100 ms sleep below is expected to let the cached
        // passphrase expire before the second key is created.
        application().getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putString("smime.passphraseTimeout", "1").commit();

        Thread.sleep(1100);

        CreateKeyAndCertificateActivity second = createKey(list, "two@example.com");

        // The cached passphrase has timed out: the existing one is asked for.
        dialog = prompt();

        // For an existing passphrase only the current-passphrase field is shown, and no error is
        // shown yet.
        assertEquals(View.GONE, dialog.newPassphraseEditTextLayout.getVisibility());
        assertEquals(View.GONE, dialog.errorMessageTextView.getVisibility());

        // A wrong answer is expected to make the app start the prompt again rather than go on with
        // the key.
        ok(dialog, dialog.currentPassphraseEditText, "wrong");

        // The prompt started again carries the message about the incorrect passphrase.
        dialog = prompt();

        assertEquals(application().getString(R.string.caching_password_provider_passphrase_incorrect),
                dialog.errorMessageTextView.getText().toString());

        ok(dialog, dialog.currentPassphraseEditText, "passphrase");

        await(() -> shadowOf(second).getResultCode() == Activity.RESULT_OK);
    }

    @Test
    public void mismatchedOrBlankPassphraseIsRefusedAndCancelStopsTheTask() throws Exception
    {
        CreateKeyAndCertificateActivity activity = createKey(openCertificateList(), "one@example.com");

        KeyStorePassphraseDialog dialog = prompt();

        // The repeat field holds "two" and the new field holds "one", so the pair does not match.
        dialog.repeatPassphraseEditText.setText("two");
        ok(dialog, dialog.newPassphraseEditText, "one");

        assertEquals(application().getString(R.string.keystore_passphrase_not_same), alertMessage());

        // An empty new passphrase is refused with its own message, and the dialog stays open for
        // another try.
        ok(dialog, dialog.newPassphraseEditText, "");

        assertEquals(application().getString(R.string.keystore_passphrase_new_missing), alertMessage());
        assertFalse(dialog.isFinishing());

        // Back cancels the prompt; the waiting task then shows the cancel alert, and the
        // activity's result turns RESULT_CANCELED.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        String canceled = application().getString(R.string.create_key_and_certificate_password_canceled);

        await(() -> canceled.equals(alertMessage()));

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Nothing may have been stored when the passphrase was never given.
        assertEquals(0, activity.keyAndCertStore.size());
    }
}
