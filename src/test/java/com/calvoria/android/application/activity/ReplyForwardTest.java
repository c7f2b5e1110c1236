/*
 * Tests reply, reply all and forward from the message viewer. Each test opens a message file
 * through ViewMessageTest's helpers as "message/rfc822" and calls body before using the viewer's
 * options menu. It then opens the compose screen that was started and reads its fields. The second
 * test builds a signed message with no sender header and checks that a reply is addressed from the
 * signer's certificate.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.await;
import static com.calvoria.android.application.TestSupport.keyPair;
import static com.calvoria.android.application.TestSupport.openStarted;
import static com.calvoria.android.application.TestSupport.testFile;
import static com.calvoria.android.application.activity.ViewMessageTest.ALICE;
import static com.calvoria.android.application.activity.ViewMessageTest.BOB;
import static com.calvoria.android.application.activity.ViewMessageTest.ENTITY;
import static com.calvoria.android.application.activity.ViewMessageTest.HEADERS;
import static com.calvoria.android.application.activity.ViewMessageTest.body;
import static com.calvoria.android.application.activity.ViewMessageTest.crlf;
import static com.calvoria.android.application.activity.ViewMessageTest.message;
import static com.calvoria.android.application.activity.ViewMessageTest.openExternally;
import static com.calvoria.android.application.activity.ViewMessageTest.signed;
import static com.calvoria.android.application.activity.ViewMessageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;

import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reply, reply all and forward from the viewer: the compose screen opens prefilled from
 * the message cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplyForwardTest
{
    @After
    public void closeDatabase() {
        TestSupport.closeDatabase();
    }

    @Test
    public void replyReplyAllAndForwardOpenComposePrefilled() throws Exception
    {
        // The message is built from the shared HEADERS and ENTITY, with CRLF line endings.
        ViewMessageActivity viewer = openExternally(testFile("plain.eml", message(HEADERS, crlf(ENTITY))),
                "message/rfc822");
        // body is called before any menu item is clicked.
        body(viewer);

        shadowOf(viewer).clickMenuItem(R.id.view_message_reply);
        ComposeMessageActivity reply = openStarted(ComposeMessageActivity.class);

        // The compose screen is handed a URI in the message cache's provider authority, not the
        // original file.
        assertEquals("com.calvoria.android.common.provider.messagecache", reply.getIntent().getData().getAuthority());
        // A reply goes to BOB alone, the subject gains "Re: ", and the body quotes the original
        // with "> ".
        assertEquals(BOB, text(reply, R.id.composeMessageTo));
        assertEquals("Re: Signed hello", text(reply, R.id.composeMessageSubject));
        assertTrue(text(reply, R.id.composeMessageBody).contains("> Hello Alice"));

        shadowOf(viewer).clickMenuItem(R.id.view_message_replyAll);
        ComposeMessageActivity replyAll = openStarted(ComposeMessageActivity.class);

        assertEquals(BOB + ", " + ALICE + ", carol@example.com", text(replyAll, R.id.composeMessageTo));

        shadowOf(viewer).clickMenuItem(R.id.view_message_forward);
        ComposeMessageActivity forward = openStarted(ComposeMessageActivity.class);
        ViewGroup attachments = forward.findViewById(R.id.attachmentsViewAttachments);

        assertEquals("Fwd: Signed hello", text(forward, R.id.composeMessageSubject));
        assertTrue(text(forward, R.id.composeMessageBody).contains("Hello Alice"));
        // The last attachment row is the original message itself, named from its subject plus
        // ".eml".
        assertEquals("Signed hello.eml", ((TextView) attachments.getChildAt(attachments.getChildCount() - 1)
                .findViewById(R.id.attachmentsViewRowFilename)).getText().toString());
    }

    @Test
    public void replyToAMessageWithoutSenderGoesToItsSigners() throws Exception
    {
        KeyPair rootKey = keyPair();
        KeyPair bobKey = keyPair();
        // Bob's certificate is issued under a freshly made root; the offsets -1 and 365 are passed
        // to issue as its start and end of validity.
        X509Certificate bob = TestSupport.issue("CN=Bob", BOB, bobKey, TestSupport.root("CN=Root", rootKey),
                rootKey.getPrivate(), -1, 365);

        // The only header is Subject, so the one address source left is the signature made with
        // Bob's key.
        ViewMessageActivity viewer = openExternally(testFile("nosender.eml", message("Subject: No sender\n",
                signed(crlf(ENTITY), bobKey, bob))), "message/rfc822");
        body(viewer);
        // Signer addresses appear only after the signature has been checked; a reply made earlier
        // would have no address to use.
        await(() -> viewer.smimeInfoView.getSignersEmails() != null);

        shadowOf(viewer).clickMenuItem(R.id.view_message_reply);

        // With no sender, the reply is addressed to the signer's address taken from the
        // certificate.
        assertEquals(BOB, text(openStarted(ComposeMessageActivity.class), R.id.composeMessageTo));
    }
}
