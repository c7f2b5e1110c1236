/*
 * Sends a prepared MIME message to an explicit recipient set for an activity, reporting failures
 * as MessagingException.
 */
package com.calvoria.android.application.javamailsend;

import android.app.Activity;

import java.util.Set;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public interface JavamailSender {
    void send(Activity activity, MimeMessage mimeMessage, Set<InternetAddress> addresses) throws MessagingException;
}
