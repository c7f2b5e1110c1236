/*
 * Tests saving the compose screen's content as a draft through the create-document picker and
 * loading it back through the get-content picker. The first test creates an own key, saves, and
 * checks that the written file is S/MIME encrypted without the plain body. It then loads the file
 * into a new compose screen after answering the passphrase prompt. The second test expects an
 * error dialog when no own certificate exists, and another when loading a truncated encrypted
 * message. The message-building helpers come from ViewMessageTest, and picker answers are passed
 * back with receiveResult.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.answerPassphrase;
import static com.calvoria.android.application.TestSupport.application;
import static com.calvoria.android.application.TestSupport.await;
import static com.calvoria.android.application.TestSupport.clickRow;
import static com.calvoria.android.application.TestSupport.createOwnKey;
import static com.calvoria.android.application.TestSupport.keyPair;
import static com.calvoria.android.application.TestSupport.launcher;
import static com.calvoria.android.application.TestSupport.openStarted;
import static com.calvoria.android.application.TestSupport.testFile;
import static com.calvoria.android.application.activity.ViewMessageTest.ALICE;
import static com.calvoria.android.application.activity.ViewMessageTest.BOB;
import static com.calvoria.android.application.activity.ViewMessageTest.awaitAction;
import static com.calvoria.android.application.activity.ViewMessageTest.crlf;
import static com.calvoria.android.application.activity.ViewMessageTest.envelope;
import static com.calvoria.android.application.activity.ViewMessageTest.message;
import static com.calvoria.android.application.activity.ViewMessageTest.setPassphraseTimeout;
import static com.calvoria.android.application.activity.ViewMessageTest.smime;
import static com.calvoria.android.application.activity.ViewMessageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Saving an encrypted draft from the compose screen and loading it again.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftTest
{
    @After
    public void closeDatabase() {
        TestSupport.closeDatabase();
    }

    @Test
    public void savesAnEncryptedDraftAndLoadsItAgain() throws Exception
    {
        createOwnKey(ALICE, "passphrase");
        // Sets the passphrase timeout to zero before the screens open; the load below answers a
        // passphrase prompt.
        setPassphraseTimeout(0);

        Calvoria calvoria = launcher();
        ComposeMessageActivity compose = compose(calvoria);

        ((EditText) compose.findViewById(R.id.composeMessageTo)).setText(BOB);
        ((EditText) compose.findViewById(R.id.composeMessageSubject)).setText("Draft subject");
        ((EditText) compose.findViewById(R.id.composeMessageBody)).setText("Draft body");

        File draft = new File(application().getCacheDir(), "draft.eml");
        // The returned picker intent is kept so that its suggested title can be checked.
        Intent save = answer(compose, R.id.compose_message_save_email_menuitem, Intent.ACTION_CREATE_DOCUMENT,
                Uri.fromFile(draft));

        // The suggested file name is the subject followed by .eml.
        assertEquals("Draft subject.eml", save.getStringExtra(Intent.EXTRA_TITLE));
        // Saving ends with a toast naming the file path, so the test waits for that text before
        // reading the file.
        await(() -> compose.getString(R.string.compose_message_draft_saved, draft.getPath())
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        String saved = new String(Files.readAllBytes(draft.toPath()), StandardCharsets.US_ASCII);
        // The encrypted content type must be present and the typed body absent, which shows the
        // draft was written encrypted.
        assertTrue(saved.contains("application/pkcs7-mime"));
        assertFalse(saved.contains("Draft body"));

        // A second compose screen starts empty, so the fields it shows can only come from the
        // loaded draft.
        ComposeMessageActivity loaded = compose(calvoria);
        answer(loaded, R.id.compose_message_load_email_menuitem, Intent.ACTION_GET_CONTENT, Uri.fromFile(draft));
        answerPassphrase("passphrase");

        // The fields are filled only after the passphrase answer, so the test waits for the
        // subject first.
        await(() -> "Draft subject".equals(text(loaded, R.id.composeMessageSubject)));
        assertEquals(BOB, text(loaded, R.id.composeMessageTo));
        assertTrue(text(loaded, R.id.composeMessageBody).contains("Draft body"));
    }

    @Test
    public void draftWithoutOwnCertificateOrFromADamagedFileShowsErrors() throws Exception
    {
        // No own key is created in this test, so there is no personal encryption certificate for
        // saving.
        ComposeMessageActivity compose = compose(launcher());

        answer(compose, R.id.compose_message_save_email_menuitem, Intent.ACTION_CREATE_DOCUMENT,
                Uri.fromFile(new File(application().getCacheDir(), "draft.eml")));

        await(() -> compose.getString(R.string.compose_message_no_personal_encryption_certificate_msg)
                .equals(dialogMessage()));

        // The envelope is made for an unrelated certificate, and Arrays.copyOf keeps only its
        // first 64 bytes, leaving content that cannot be decrypted whole.
        byte[] damaged = Arrays.copyOf(envelope(crlf("\nDraft body\n"), TestSupport.root("CN=Other", keyPair())), 64);
        answer(compose, R.id.compose_message_load_email_menuitem, Intent.ACTION_GET_CONTENT,
                testFile("damaged.eml", message("Subject: Damaged\n", smime(damaged))));

        // Formatting the error string with an empty argument gives its fixed prefix; the dialog
        // adds the error detail, hence startsWith, and String.valueOf turns a missing dialog into
        // "null".
        await(() -> String.valueOf(dialogMessage()).startsWith(compose.getString(
                R.string.compose_message_error_loading_draft_msg, "")));
    }

    private static ComposeMessageActivity compose(Calvoria calvoria)
    {
        // Row 0 of the launcher opens the compose screen.
        clickRow(calvoria, 0);

        return openStarted(ComposeMessageActivity.class);
    }

    /**
     * Picks the menu item and answers the picker it opens with the file.
     */
    private static Intent answer(Activity activity, int menuItem, String action, Uri file)
    {
        shadowOf(activity).clickMenuItem(menuItem);

        Intent picker = awaitAction(action);

        // Answers the picker with RESULT_OK and the file as the result's data, as a document
        // picker would.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));

        return picker;
    }

    /**
     * Returns null when there is no dialog yet or it has no message view, so await calls can poll
     * this safely before the dialog appears.
     */
    private static String dialogMessage()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);

        return message == null ? null : message.getText().toString();
    }
}
