/*
 * Receives the redirect back from Google sign-in for Gmail and forwards it to the compose screen.
 * When the incoming URI matches the authorization reply, onCreate shows a toast, starts
 * ComposeMessageActivity with the same URI and closes itself. Any other URI leaves this screen
 * showing its own layout. uiCallback routes start, text and finish events to this activity: it
 * shows a non-cancelable spinner dialog, then cancels it and shows an alert.
 */
package com.calvoria.android.application.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import com.calvoria.android.application.R;
import com.calvoria.android.application.callback.UICallback;
import com.calvoria.android.application.oauth.OAuthSender;

import javax.inject.Inject;

public class GmailOauthCallbackActivity extends Hilt_GmailOauthCallbackActivity {
    @Inject
    OAuthSender oAuthSender;

    protected AppCompatSpinner spinner;

    private UICallback uiCallback = new UICallback() {
        @Override
        public void showText(final String title, final String s) {
            runOnUiThread(() -> {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }

                createAlert(title, s).show();
            });
        }

        @Override
        public void start() {
            runOnUiThread(() -> createProgressDialog().show());
        }

        @Override
        public void finish() {
            GmailOauthCallbackActivity.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gmail_callback_activity);

        spinner =  findViewById(R.id.spinner);

        Uri uri = getIntent().getData();
        // Both substrings may appear anywhere in the URI. A null URI, as from a plain launch,
        // skips the forwarding.
        if (uri != null && uri.toString().contains("google_auth") && uri.toString().contains("code")) {
            Toast.makeText(getApplicationContext(), R.string.sending_gmail, Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, ComposeMessageActivity.class);
            intent.setDataAndNormalize(uri);
            // With FLAG_ACTIVITY_SINGLE_TOP, a ComposeMessageActivity already at the top of the
            // task receives the URI through onNewIntent instead of a new copy being created.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    protected Dialog createProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getText(R.string.compose_message_wait_while_preparing));
        progressDialog.setCancelable(false);

        return progressDialog;
    }
}
