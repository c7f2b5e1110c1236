package com.calvoria.android.application.activity;

import static com.calvoria.android.application.TestSupport.application;
import static com.calvoria.android.application.TestSupport.await;
import static com.calvoria.android.application.TestSupport.awaitStartedActivity;
import static com.calvoria.android.application.TestSupport.clearStartedActivities;
import static com.calvoria.android.application.TestSupport.clickRow;
import static com.calvoria.android.application.TestSupport.launcher;
import static com.calvoria.android.application.TestSupport.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.calvoria.android.application.R;
import com.calvoria.android.application.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Gmail sending (job 5) up to Google's sign-in: the authorization URL that the browser is given,
 * and the redirect that comes back to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class GmailOAuthTest
{
    @After
    public void closeDatabase()
    {
        TestSupport.closeDatabase();
    }

    private static final String REDIRECT = "com.calvoria.android.application:google_auth";

    private static final String SCOPE = "https://www.googleapis.com/auth/gmail.send";

    @Test
    public void gmailSendOpensGoogleSignInAndTheRedirectHandsTheCodeToCompose() throws Exception
    {
        clickRow(launcher(), 0);
        ComposeMessageActivity compose = openStarted(ComposeMessageActivity.class);

        compose.accountSettings.setSender("alice@gmail.com");
        compose.accountSettings.save();
        compose.smtpAccountSettings.setgMail();
        compose.smtpAccountSettings.setHost("smtp.gmail.com");
        compose.smtpAccountSettings.save();
        compose.toView.setText("bob@example.com");
        compose.signCheckBox.setChecked(false);
        compose.encryptCheckBox.setChecked(false);

        shadowOf(compose).clickMenuItem(R.id.compose_message_send_gmail_menuitem);

        Intent[] browser = new Intent[1];
        await(() -> (browser[0] = shadowOf(application()).getNextStartedActivity()) != null &&
                Intent.ACTION_VIEW.equals(browser[0].getAction()));

        Uri url = browser[0].getData();

        assertEquals("https://accounts.google.com/o/oauth2/auth", url.buildUpon().clearQuery().build().toString());
        assertEquals("placeholder.apps.googleusercontent.com", url.getQueryParameter("client_id"));
        assertEquals(REDIRECT, url.getQueryParameter("redirect_uri"));
        assertEquals(SCOPE, url.getQueryParameter("scope"));
        assertEquals("code", url.getQueryParameter("response_type"));
        await(compose::isFinishing);

        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECT + "?code=4/abc&scope=" + SCOPE))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = application().getPackageManager().resolveActivity(redirect, 0);
        redirect.setClassName(target.activityInfo.packageName, target.activityInfo.name);

        GmailOauthCallbackActivity callback = Robolectric.buildActivity(GmailOauthCallbackActivity.class, redirect)
                .setup().get();

        assertEquals(redirect.getData(), awaitStartedActivity(ComposeMessageActivity.class).getData());
        assertTrue(callback.isFinishing());

        clearStartedActivities();

        GmailOauthCallbackActivity denied = Robolectric.buildActivity(GmailOauthCallbackActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECT + "?error=access_denied"))).setup().get();

        assertFalse(denied.isFinishing());
        assertNull(shadowOf(application()).getNextStartedActivity());
    }
}
