/*
 * Tests the key store settings screen reached from the launcher's settings list. Depending on the
 * state, the screen starts KeyStorePassphraseDialog with a "mode" extra of NEW, RENEW or GET. The
 * answer helper fills that dialog, presses OK and hands the dialog's own result back to the
 * settings screen, because Robolectric does not forward results between activities. The press
 * helper clicks a button on the latest alert and idles the main looper, so that the work the click
 * posts runs before the assertions.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.alertMessage;
import static com.calvoria.android.application.TestSupport.await;
import static com.calvoria.android.application.TestSupport.awaitStartedActivity;
import static com.calvoria.android.application.TestSupport.clickRow;
import static com.calvoria.android.application.TestSupport.createOwnKey;
import static com.calvoria.android.application.TestSupport.launcher;
import static com.calvoria.android.application.TestSupport.openStarted;
import static com.calvoria.android.application.TestSupport.prefs;
import static com.calvoria.android.application.activity.SMTPAccountSettingsTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Key store settings: passphrase, passphrase timeout and clearing the key store.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyStoreSettingsTest
{
    @After
    public void closeDatabase() {
        TestSupport.closeDatabase();
    }

    private static KeyStoreSettingsActivity openKeyStoreSettings()
    {
        // Row 3 of the settings list opened from the launcher leads to the key store settings.
        clickRow(openSettings(launcher()), 3);

        return openStarted(KeyStoreSettingsActivity.class);
    }

    /**
     * Opens the passphrase dialog that the settings screen started, types the passphrases, presses
     * OK and hands the dialog's result back. Returns the dialog.
     */
    private static KeyStorePassphraseDialog answer(KeyStoreSettingsActivity settings, Intent intent,
            String current, String newPassphrase)
    {
        // The repeat field always gets the same text as the new field, so this helper never
        // triggers the mismatch alert; that case is driven by hand in the test.
        KeyStorePassphraseDialog dialog = Robolectric.buildActivity(KeyStorePassphraseDialog.class, intent).setup().get();

        dialog.currentPassphraseEditText.setText(current);
        dialog.newPassphraseEditText.setText(newPassphrase);
        dialog.repeatPassphraseEditText.setText(newPassphrase);
        dialog.okButton.performClick();

        // The result code and intent are passed on unchanged, and the settings screen decides from
        // them whether to ask again.
        shadowOf(settings).receiveResult(intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

        return dialog;
    }

    private static void press(int button)
    {
        // Only the most recently shown alert is reached, so the presses must follow the order in
        // which the dialogs appear.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changedPassphraseAndTimeoutAreWhatTheKeyStoreAsksFor()
    {
        KeyStoreSettingsActivity settings = openKeyStoreSettings();

        // A fresh install shows a timeout of 60.
        assertEquals("60", settings.passphraseTimeoutEdit.getText().toString());

        settings.changePassphraseTimeoutButton.performClick();
        Intent first = awaitStartedActivity(KeyStorePassphraseDialog.class);

        // No passphrase exists yet, so the first prompt is in NEW mode; once it is answered, a
        // stored key store password appears in the preferences.
        assertEquals("NEW", first.getStringExtra("mode"));
        answer(settings, first, null, "first");
        assertNotNull(prefs().getString("smime.keyStorePassword", null));

        // Renew: the new passphrase typed twice differently, then a wrong current passphrase,
        // which asks again.
        settings.changePassphraseTimeoutButton.performClick();
        Intent renew = awaitStartedActivity(KeyStorePassphraseDialog.class);

        assertEquals("RENEW", renew.getStringExtra("mode"));

        // The dialog is built directly instead of through answer, so the mismatch alert can be
        // checked before any result is handed back.
        KeyStorePassphraseDialog dialog = Robolectric.buildActivity(KeyStorePassphraseDialog.class, renew).setup().get();
        dialog.currentPassphraseEditText.setText("first");
        dialog.newPassphraseEditText.setText("second");
        // "secnod" differs from "second", so the two new-passphrase fields do not match.
        dialog.repeatPassphraseEditText.setText("secnod");
        dialog.okButton.performClick();

        assertEquals(settings.getString(R.string.keystore_passphrase_not_same), alertMessage());
        // The dialog stays open and no result goes back to the settings screen.
        assertFalse(dialog.isFinishing());

        // Reusing the renew intent with a wrong current passphrase makes the settings screen start
        // another prompt that carries an errorMessage extra.
        answer(settings, renew, "wrong", "second");
        Intent retry = awaitStartedActivity(KeyStorePassphraseDialog.class);

        assertEquals(settings.getString(R.string.caching_password_provider_passphrase_incorrect),
                retry.getStringExtra("errorMessage"));
        answer(settings, retry, "first", "second");

        // A new timeout is saved once the (new) passphrase is given.
        settings.passphraseTimeoutEdit.setText("0");
        // Saving the timeout needs the passphrase, so a prompt in GET mode is started. Answering
        // it with "second" lets the screen finish and store "0".
        settings.timeoutSave.performClick();
        Intent get = awaitStartedActivity(KeyStorePassphraseDialog.class);

        assertEquals("GET", get.getStringExtra("mode"));
        // In GET mode only the current passphrase matters, so no new one is given.
        answer(settings, get, "second", null);

        assertTrue(settings.isFinishing());
        assertEquals("0", prefs().getString("smime.passphraseTimeout", null));

        // With no time to keep it, every use of the key store asks for the passphrase again.
        createOwnKey("alice@example.com", "second");
        // Both keys are made with "second", the renewed passphrase.
        createOwnKey("alice@work.example", "second");
    }

    @Test
    public void clearsTheKeyStoreOnlyWhenConfirmedTwice() throws Exception
    {
        // One own key exists first, so the list count shows whether a clear happened.
        createOwnKey("alice@example.com", "secret passphrase");

        KeyStoreSettingsActivity settings = openKeyStoreSettings();

        shadowOf(settings).clickMenuItem(R.id.keystore_settings_clear_keystore_menu_item);
        // The first positive press only brings up a second confirmation.
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(settings.getString(R.string.confirm_clear_keystore_again), alertMessage());
        // Declining the second confirmation leaves the store untouched, which the count of 1
        // confirms.
        press(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(1, TestSupport.openCertificateList().getListAdapter().getCount());

        shadowOf(settings).clickMenuItem(R.id.keystore_settings_clear_keystore_menu_item);
        press(DialogInterface.BUTTON_POSITIVE);
        // Two positive presses, one for each confirmation, are needed to clear.
        press(DialogInterface.BUTTON_POSITIVE);

        // Clearing runs asynchronously; the stored key store password disappearing marks that it
        // has finished.
        await(() -> prefs().getString("smime.keyStorePassword", null) == null);

        assertEquals(0, TestSupport.openCertificateList().getListAdapter().getCount());

        settings.changePassphraseTimeoutButton.performClick();
        // Once cleared, the next passphrase prompt is in NEW mode again, as on a fresh install.
        assertEquals("NEW", awaitStartedActivity(KeyStorePassphraseDialog.class).getStringExtra("mode"));
    }
}
