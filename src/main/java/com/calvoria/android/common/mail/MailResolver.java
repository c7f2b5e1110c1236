package com.calvoria.android.common.mail;

import android.content.Intent;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import mitm.common.util.State;

/**
 * Resolves a message from an android intent. An android intent can be send from external
 * apps (for example by viewing an EML file in a File manager) 
 */
public interface MailResolver 
{
    MimeMessage resolveMessage(Intent intent, State state)
            throws MessagingException;
}
