/*
 * A MimeMessage that also carries a list of stream URIs taken from an intent, kept apart from the
 * MIME content itself.
 */
package com.calvoria.android.common.mail;

import android.net.Uri;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

public class MimeMessageWithURIs extends MimeMessage
{
    private final List<Uri> uris = new LinkedList<Uri>();
    
    public MimeMessageWithURIs(Session session) 
    {
        super(session);
    }

    public MimeMessageWithURIs(Session session, InputStream is)
            throws MessagingException 
    {
        super(session, is);
    }
    
    public void addUri(Uri uri)
    {
        uris.add(uri);
    }
    
    public List<Uri> getUris() {
        // Callers get a read-only view in insertion order, duplicates included. Changes go only
        // through addUri.
        return Collections.unmodifiableList(uris);
    }
}
