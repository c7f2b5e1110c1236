/*
 * Drives the Gmail send path end to end under Robolectric. startGoogle brings up the local Google
 * servers and makes both HTTPS stacks trust their CA, sendFromCompose fills in and sends a compose
 * screen, and redirect replays the browser's return to the app through the manifest. The single
 * test runs these steps in order: a first send that must open the browser sign-in, the code
 * exchange that sends the signed message, a second send that reuses the stored credential, a
 * refused code and an error redirect. closeDatabase then closes the server, restores the
 * process-wide default socket factory and closes the database.
 */
package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.application;
import static com.calvoria.android.application.TestSupport.await;
import static com.calvoria.android.application.TestSupport.awaitStartedActivity;
import static com.calvoria.android.application.TestSupport.clearStartedActivities;
import static com.calvoria.android.application.TestSupport.clickRow;
import static com.calvoria.android.application.TestSupport.createOwnKey;
import static com.calvoria.android.application.TestSupport.keyPair;
import static com.calvoria.android.application.TestSupport.launcher;
import static com.calvoria.android.application.TestSupport.openStarted;
import static com.calvoria.android.application.TestSupport.root;
import static com.calvoria.android.application.TestSupport.verified;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;
import com.google.api.client.googleapis.GoogleUtils;

import googleapis.GoogleApisStandIn;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Gmail sending: Google's sign-in in the browser, the redirect back to the app, then the
 * token exchange and messages.send on the stand-in of Google's servers (the test run's hosts file
 * points their names at this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class GmailOAuthTest
{
    /**
     * Redirect URI in the app's own scheme. The test expects it as redirect_uri in the sign-in URL
     * and builds the return intent from it, so the callback's intent filter must match it or
     * resolveActivity in redirect finds no target.
     */
    private static final String REDIRECT = "com.calvoria.android.application:google_auth";

    /**
     * The Gmail send scope, expected verbatim in the sign-in URL and echoed back in the redirect's
     * scope parameter.
     */
    private static final String SCOPE = "https://www.googleapis.com/auth/gmail.send";

    /**
     * Given to the server when it is built and expected as client_id in the sign-in URL the app
     * opens.
     */
    private static final String CLIENT_ID = "placeholder.apps.googleusercontent.com";

    /**
     * Captured when the test instance is built, before startGoogle replaces the default, so
     * closeDatabase can put it back; otherwise later tests in the same JVM would keep a factory
     * that trusts only the test CA.
     */
    private final SSLSocketFactory defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    /**
     * Null until startGoogle runs, which is why closeDatabase checks it before closing.
     */
    private GoogleApisStandIn google;

    @After
    public void closeDatabase()
    {
        if (google != null) {
            google.close();
        }

        // The default factory is static JVM state shared with every later test, so it is restored
        // in @After, which also runs when the test fails.
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory);
        TestSupport.closeDatabase();
    }

    /**
     * Google's servers as their stand-in, with a certificate from a CA that the token call (the
     * JDK's default) and the Gmail client (Google's trust store) trust.
     */
    private void startGoogle() throws Exception
    {
        // A new CA key pair and self-signed root for each run; the server receives both the root
        // and its private key.
        KeyPair caKeys = keyPair();
        X509Certificate ca = root("CN=Stand-in CA", caKeys);

        google = new GoogleApisStandIn(CLIENT_ID, ca, caKeys.getPrivate());

        // An in-memory PKCS12 store holding just the CA; load(null, null) initialises it empty,
        // which KeyStore requires before any entry can be set.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("ca", ca);

        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);

        // The context gets no key managers, so it only acts as a client, and it trusts only the CA
        // entry above.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers.getTrustManagers(), null);

        // Both settings are global, but only the socket factory is undone in closeDatabase; the
        // entry added to Google's trust store stays for the rest of the run.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        GoogleUtils.getCertificateTrustStore().setCertificateEntry("stand-in CA", ca);
    }

    /**
     * Opens compose from the launcher's first row, addresses two recipients, asks for signing
     * without encryption and picks the Gmail send menu item. The activity is returned so callers
     * can wait for it to finish.
     */
    private static ComposeMessageActivity sendFromCompose(String subject)
    {
        clickRow(launcher(), 0);
        ComposeMessageActivity compose = openStarted(ComposeMessageActivity.class);

        compose.toView.setText("bob@example.com, carol@example.com");
        compose.subjectEdit.setText(subject);
        compose.signCheckBox.setChecked(true);
        compose.encryptCheckBox.setChecked(false);

        shadowOf(compose).clickMenuItem(R.id.compose_message_send_gmail_menuitem);

        return compose;
    }

    /**
     * Google's redirect with the code, as the browser hands it on: resolved through the manifest to
     * the callback, which opens compose with it.
     */
    private static ComposeMessageActivity redirect(String code)
    {
        // CATEGORY_BROWSABLE makes the intent look like one a browser sends; Android matches it
        // only if the callback's filter also lists that category.
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECT + "?code=" + code + "&scope=" + SCOPE))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = application().getPackageManager().resolveActivity(redirect, 0);
        // Making the intent explicit with the component the package manager chose ties the launch
        // to the manifest's routing.
        redirect.setClassName(target.activityInfo.packageName, target.activityInfo.name);

        GmailOauthCallbackActivity callback = Robolectric.buildActivity(GmailOauthCallbackActivity.class, redirect)
                .setup().get();

        Intent compose = awaitStartedActivity(ComposeMessageActivity.class);

        // The callback must pass the redirect URI, with its code and scope, on to compose
        // unchanged, and then finish itself.
        assertEquals(redirect.getData(), compose.getData());
        assertTrue(callback.isFinishing());

        // Robolectric only records the started intent, so compose is built from it by hand to run
        // the token exchange.
        return Robolectric.buildActivity(ComposeMessageActivity.class, compose).setup().get();
    }

    @Test
    public void gmailSendSignsInOnceAndSendsTheSignedMessageThroughTheGmailApi() throws Exception
    {
        startGoogle();
        createOwnKey("alice@gmail.com", "secret passphrase");

        clickRow(launcher(), 0);
        ComposeMessageActivity settings = openStarted(ComposeMessageActivity.class);

        // The sender address matches the key created above, and the SMTP settings are switched
        // with setgMail and host smtp.gmail.com and saved before the first send.
        settings.accountSettings.setSender("alice@gmail.com");
        settings.accountSettings.save();
        settings.smtpAccountSettings.setgMail();
        settings.smtpAccountSettings.setHost("smtp.gmail.com");
        settings.smtpAccountSettings.save();

        ComposeMessageActivity compose = sendFromCompose("First");

        // A one-element array lets the lambda hand back the intent it found. Each poll takes the
        // next started activity and discards it unless it is a VIEW intent.
        Intent[] browser = new Intent[1];
        await(() -> (browser[0] = shadowOf(application()).getNextStartedActivity()) != null &&
                Intent.ACTION_VIEW.equals(browser[0].getAction()));

        Uri url = browser[0].getData();

        // Clearing the query leaves the bare endpoint. The base URL and each parameter are then
        // checked separately, so the order of the parameters does not matter.
        assertEquals("https://accounts.google.com/o/oauth2/auth", url.buildUpon().clearQuery().build().toString());
        assertEquals(CLIENT_ID, url.getQueryParameter("client_id"));
        assertEquals(REDIRECT, url.getQueryParameter("redirect_uri"));
        assertEquals(SCOPE, url.getQueryParameter("scope"));
        assertEquals("code", url.getQueryParameter("response_type"));
        // Compose finishes once the browser has been opened, before any token exists.
        await(compose::isFinishing);

        // A code issued by the server itself, so the exchange succeeds.
        ComposeMessageActivity signedIn = redirect(google.newCode());
        String sentText = application().getString(R.string.compose_message_successfully_sent_msg);

        // All three must hold at once: the server has exactly one message, the compose screen
        // built from the redirect has finished, and the success toast is the latest one.
        await(() -> google.getMessages().size() == 1 && signedIn.isFinishing() &&
                sentText.equals(ShadowToast.getTextOfLatestToast()));

        MimeMessage sent = google.getMessages().get(0);
        // The signature must verify against the app's own certificate, read back through the
        // activity's certificate manager.
        X509Certificate own = signedIn.personalCertificateManager.getPersonalEncryptionCertificate(false);

        verified(sent, own);
        assertEquals("First", sent.getSubject());
        // Arrays.toString prints the To addresses in order, so both recipients from the
        // comma-separated field must arrive in the order typed.
        assertEquals("[bob@example.com, carol@example.com]", Arrays.toString(sent.getRecipients(Message.RecipientType.TO)));
        // The token is kept in a StoredCredential file under the app's files directory, and the
        // second send relies on it to skip sign-in.
        assertTrue(new File(application().getFilesDir(), "StoredCredential").exists());

        // The stored credential sends at once: no browser.
        clearStartedActivities();

        ComposeMessageActivity second = sendFromCompose("Second");

        await(() -> google.getMessages().size() == 2 && second.isFinishing());

        // Drains every activity started during the second send; none of them may be a browser VIEW
        // intent.
        for (Intent started; (started = shadowOf(application()).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_VIEW, started.getAction());
        }

        // A code that Google did not give is refused at the token exchange: nothing is sent, and
        // sign-in opens again.
        redirect("unknown");

        await(() -> (browser[0] = shadowOf(application()).getNextStartedActivity()) != null &&
                Intent.ACTION_VIEW.equals(browser[0].getAction()));
        // Still two messages: the refused exchange sent nothing.
        assertEquals(2, google.getMessages().size());

        clearStartedActivities();

        // An error redirect carries no code. Unlike the success path, where the callback finishes
        // after starting compose, it stays open and starts nothing.
        GmailOauthCallbackActivity denied = Robolectric.buildActivity(GmailOauthCallbackActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECT + "?error=access_denied"))).setup().get();

        assertFalse(denied.isFinishing());
        assertNull(shadowOf(application()).getNextStartedActivity());
    }
}
