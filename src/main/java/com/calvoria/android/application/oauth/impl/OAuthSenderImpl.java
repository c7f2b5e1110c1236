/*
 * Sends a MIME message through the Gmail API, authorizing with OAuth2 credentials persisted in the
 * app's files directory. sendOAuth loads the client secrets, builds the flow and looks up a stored
 * credential for the chosen account. With a credential it sends on a pool thread; without one it
 * opens the browser authorization page and finishes the activity. auth handles the redirect,
 * exchanges its code for tokens, stores the credential and sends the message kept from sendOAuth.
 * Activity, message, account name and flow are fields shared by both paths, and send failures
 * restart authorization.
 */
package com.calvoria.android.application.oauth.impl;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.calvoria.android.application.R;
import com.calvoria.android.application.oauth.InvalidGrantException;
import com.calvoria.android.application.oauth.OAuthSender;
import com.calvoria.android.application.settings.AccountSettings;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.client.auth.oauth2.AuthorizationCodeFlow;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialRefreshListener;
import com.google.api.client.auth.oauth2.TokenErrorResponse;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.googleapis.auth.oauth2.GoogleTokenResponse;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.store.FileDataStoreFactory;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang.UnhandledException;

public class OAuthSenderImpl implements OAuthSender {
    private final Collection<String> scopes = Collections.singletonList("https://www.googleapis.com/auth/gmail.send");
    private static final JsonFactory JSON_FACTORY = GsonFactory.getDefaultInstance();
    /**
     * Used for both the authorization URL and the code exchange; OAuth requires the two to match
     * exactly.
     */
    private static final String REDIRECT_URI = "com.calvoria.android.application:google_auth";
    private static final String TAG = OAuthSenderImpl.class.getSimpleName();
    private final ExecutorService es = Executors.newCachedThreadPool();
    @Inject AccountSettings accountSettings;
    @Inject protected ObjectMapper mapper;

    /**
     * Set by sendOAuth and read later by sendMessage, possibly after the browser round trip
     * handled in auth.
     */
    private MimeMessage mimeMessage;
    private GoogleClientSecrets clientSecrets;
    private Activity activity;
    private String accountName;
    private GoogleAuthorizationCodeFlow flow;


    /**
     * Sets the settings and a new mapper directly; a members injector may later replace both
     * fields.
     */
    public OAuthSenderImpl(AccountSettings accountSettings) {
        this.accountSettings = accountSettings;
        mapper = new ObjectMapper();
    }

    @Override
    public void sendOAuth(Activity activity, MimeMessage mimeMessage) throws IOException {
        this.activity = activity;
        this.mimeMessage = mimeMessage;

        try {
            getClientSecrets();
        } catch (IOException e) {
            // A secret-loading IOException is wrapped unchecked, while IOException from checkToken
            // still propagates as declared.
            throw new UnhandledException(e);
        }

        checkToken();
    }

    /**
     * Reads the bundled client_secret raw resource; it must run before getFlow, which passes
     * clientSecrets to the builder.
     */
    private void getClientSecrets() throws IOException {
        try (InputStream secretsStream = activity.getResources().openRawResource(R.raw.client_secret);
             InputStreamReader secretsReader = new InputStreamReader(secretsStream)) {
            clientSecrets = GoogleClientSecrets.load(GsonFactory.getDefaultInstance(), secretsReader);
        }
    }

    private void checkToken() throws IOException {
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
        // The first Google account on the device is the credential key; with none, the configured
        // sender address is used.
        accountName = (accounts.length > 0) ? accounts[0].name : accountSettings.getSender();
        flow = getFlow();
        Credential cred = flow.loadCredential(accountName);
        // Null means the file store holds no credential under accountName, so the user must
        // authorize in the browser first.
        if (cred == null) {
            authorize(flow);
        } else {
            es.submit(() -> {
                try {
                    sendMessage(cred);
                } catch (InvalidGrantException | GeneralSecurityException | IOException | MessagingException e) {
                    toast(R.string.reauthorizing);
                    Log.e(TAG,"sendMessage Exception " + e.getClass().getSimpleName());
                    // Any of these failures drops this attempt and sends the user back through
                    // browser authorization.
                    reAuthorize();
                }
            });
        }
    }

    private void toast(final int id) {
        es.submit(() -> activity.runOnUiThread(() -> {
            Toast.makeText(activity, activity.getString(id), Toast.LENGTH_LONG).show();
        }));
    }

    private void reAuthorize() {
        authorize(flow);
    }

    /**
     * Builds the flow from clientSecrets with a FileDataStoreFactory in the files directory, so
     * credentials persist across restarts; the listeners only log. The result is also stored in
     * the flow field.
     */
    private GoogleAuthorizationCodeFlow getFlow() throws IOException {
        flow = new GoogleAuthorizationCodeFlow.Builder(new NetHttpTransport(),
                GsonFactory.getDefaultInstance(), clientSecrets, scopes)
                .addRefreshListener(new CredentialRefreshListener() {
                    @Override
                    public void onTokenResponse(Credential credential, TokenResponse tokenResponse) {
                        Log.d(TAG,"token response " + tokenResponse.getTokenType());
                    }

                    @Override
                    public void onTokenErrorResponse(Credential credential, TokenErrorResponse tokenErrorResponse) {
                        Log.d(TAG,"token error " + tokenErrorResponse.getError());
                    }
                })
                .setDataStoreFactory(new FileDataStoreFactory(activity.getFilesDir()))
                .setCredentialCreatedListener((credential, tokenResponse) ->
                        Log.d(TAG, "credential created " + tokenResponse.getTokenType()))
                .build();

        return flow;
    }

    private void authorize(AuthorizationCodeFlow flow) {
        // The URL carries the flow's client id and scopes plus the custom-scheme redirect.
        String url = flow.newAuthorizationUrl().setRedirectUri(REDIRECT_URI).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
        // The activity closes while the browser is open; auth later sends whatever mimeMessage
        // this instance still holds.
        activity.finish();
    }

    @Override
    public void auth(Uri uri, Activity activity) {
        this.activity = activity;
        String uriString = uri.toString();
        // authorization code is the "code" query parameter of the redirect URI
        int queryStart = uriString.indexOf('?');
        // Android's getQueryParameter rejects opaque URIs like this scheme:path redirect, so the
        // query is cut out and reparsed: for ...:google_auth?code=abc&scope=x the substring is
        // code=abc&scope=x and the code is abc.
        String authorizationCode = (queryStart < 0) ? null : new Uri.Builder()
                .encodedQuery(uriString.substring(queryStart + 1)).build().getQueryParameter("code");
        // A redirect without a code, such as one carrying only an error, is logged and ignored.
        if (authorizationCode == null) {
            Log.e(TAG, "No authorization code in redirect");
            return;
        }

        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
        accountName = (accounts.length > 0) ? accounts[0].name : accountSettings.getSender();

        // flow is null when neither sendOAuth nor an earlier auth ran on this instance; secrets
        // load first because getFlow reads them.
        if (flow == null) {
            try {
                getClientSecrets();
                flow = getFlow();
            } catch (IOException e) {
                throw new UnhandledException(e);
            }
        }

        es.submit(() -> {
            try {
                // Exchanges the one-time code for tokens on a pool thread; the redirect must equal
                // the one in the authorization URL.
                GoogleTokenResponse response = flow.newTokenRequest(authorizationCode).setRedirectUri(REDIRECT_URI).execute();
                // Persists the credential under accountName, so the next checkToken finds it and
                // skips the browser.
                sendMessage(flow.createAndStoreCredential(response, accountName));
            } catch (InvalidGrantException | GeneralSecurityException | IOException | MessagingException e) {
                toast(R.string.reauthorizing);
                Log.e(TAG, "Exception " + e.getMessage());
                reAuthorize();
            }
        });
    }

    /**
     * Serializes the MIME message, encodes it base64url as the raw Gmail message and sends it as
     * the configured sender. Gmail JSON errors are handled here by reauthorizing without a toast;
     * other failures propagate to the caller, which toasts before reauthorizing.
     */
    private void sendMessage(Credential credential) throws InvalidGrantException, GeneralSecurityException, IOException, MessagingException {
        NetHttpTransport transport = GoogleNetHttpTransport.newTrustedTransport();

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        mimeMessage.writeTo(buffer);
        byte[] bytes = buffer.toByteArray();
        // URL-safe alphabet without padding: 4 input bytes become 6 characters instead of 8 with
        // ==.
        String encodedEmail = Base64.encodeBase64URLSafeString(bytes);

        Message message  = new Message();
        message.setRaw(encodedEmail);

        Gmail service = new Gmail.Builder(transport, JSON_FACTORY, credential)
            .setApplicationName("Ciphermail")
            .build();

        try {
            // The user id is the configured sender, which may differ from the accountName the
            // credential is stored under.
            message = service.users().messages().send(accountSettings.getSender(), message).execute();
            Log.d(TAG,"Message id: " + message.getId());
            Log.d(TAG,message.toPrettyString());
            toast(R.string.compose_message_successfully_sent_msg);
            // This runs on a pool thread, so closing the activity is posted to the UI thread.
            activity.runOnUiThread(() -> activity.finish());
        } catch (GoogleJsonResponseException e) {
            Log.e(TAG, "Unable to send message: " + e.getDetails());
            reAuthorize();
        }
    }

}
