/*
 * Builds a message from an intent whose action is the library's composeWithMimeMessage action. The
 * intent's data URI is read through the ContentResolver and parsed as MIME, and any EXTRA_STREAM
 * URIs are recorded on the resulting MimeMessageWithURIs. Any other action, or a null stream,
 * gives null.
 */
package com.calvoria.android.common.mail;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import com.calvoria.android.common.util.ContentResolverUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import mitm.common.mail.MailSession;
import mitm.common.util.Check;
import mitm.common.util.State;

import org.apache.commons.io.IOUtils;

public class ComposeWithMimeMessageMailResolver implements MailResolver 
{
    private final ContentResolver contentResolver;
    
    public ComposeWithMimeMessageMailResolver(ContentResolver contentResolver)
    {
        Check.notNull(contentResolver, "contentResolver");
        
        this.contentResolver = contentResolver;
    }
    
    @Override
    public MimeMessage resolveMessage(Intent intent, State state) 
    throws MessagingException 
    {
        MimeMessage message = null;
        
        if ("com.calvoria.android.common.composeWithMimeMessage".equals(intent.getAction()))
        {
            InputStream input;
            try {
                // An IOException while opening the stream is rethrown as a MessagingException, the
                // only checked exception the interface allows.
                input = ContentResolverUtils.waitForOpenInputStream(contentResolver, intent.getData());
            } 
            catch (IOException e) {
                throw new MessagingException("Error getting InputStream", e);
            }
            
            if (input != null)
            {
                MimeMessageWithURIs mimeMessage;
                try {
                    // Parsing consumes the stream inside the constructor, and the finally block
                    // closes it whether or not parsing succeeds.
                    mimeMessage = new MimeMessageWithURIs(MailSession.getDefaultSession(), input);
                }
                finally {
                    IOUtils.closeQuietly(input);
                }

                // A missing list is ignored and null entries are skipped, so only real URIs are
                // added.
                ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                
                if (uris != null)
                {
                    for (Uri uri : uris)
                    {
                        if (uri != null) {
                            mimeMessage.addUri(uri);
                        }
                    }
                }
                
                message = mimeMessage;
            }
        }
        
        return message;
    }
}
