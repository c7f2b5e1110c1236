/*
 * Gmail sending over OAuth: sendOAuth starts a send, and auth finishes it from an authorization
 * redirect URI.
 */
package com.calvoria.android.application.oauth;

import android.app.Activity;
import android.net.Uri;

import java.io.IOException;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

public interface OAuthSender {
    void auth(Uri uri, Activity activity);
    void sendOAuth(Activity activity, MimeMessage mimeMessage) throws MessagingException, IOException;
}
