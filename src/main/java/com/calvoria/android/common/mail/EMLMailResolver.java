/*
 * Loads a raw MIME message from the intent's data URI or, when there is no URI, from a byte array
 * under MIME_EXTRA. For a URI the content is first checked with MimeUtils.isMIME, and only content
 * that looks like MIME is reopened and parsed. Content that is not MIME, a null stream or a
 * missing extra yields null.
 */
package com.calvoria.android.common.mail;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import com.calvoria.android.common.util.ContentResolverUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import mitm.common.mail.MailUtils;
import mitm.common.mail.MimeUtils;
import mitm.common.util.Check;
import mitm.common.util.State;

import org.apache.commons.io.IOUtils;

public class EMLMailResolver implements MailResolver 
{
    /**
     * Intent extra key that holds the full message bytes. It is read only when the intent has no
     * data URI.
     */
    public static final String MIME_EXTRA = "com.calvoria.android.common.mail.EMLMailResolver.mime";
    
    private final ContentResolver contentResolver;
    
    public EMLMailResolver(ContentResolver contentResolver)
    {
        Check.notNull(contentResolver, "contentResolver");
            
        this.contentResolver = contentResolver;
    }
    
    @Override
    public MimeMessage resolveMessage(Intent intent, State state) 
    throws MessagingException 
    {
        MimeMessage message = null;

        try {
            Uri data = intent.getData();
            
            if (data != null)
            {
                InputStream input = ContentResolverUtils.waitForOpenInputStream(contentResolver, data);
                
                if (input != null)
                {
                    try {
                        // isMIME reads from input, so that stream is closed and the URI opened
                        // again so parsing starts from the first byte.
                        if (MimeUtils.isMIME(input))
                        {
                            IOUtils.closeQuietly(input);
                            
                            input = ContentResolverUtils.waitForOpenInputStream(contentResolver, data);

                            message = MailUtils.loadMessage(input);
                        }
                    }
                    finally {
                        // Closes whichever stream input now holds, which is the reopened one when
                        // the content was MIME.
                        IOUtils.closeQuietly(input);
                    }
                }
            }
            else {
                byte[] mime = intent.getByteArrayExtra(MIME_EXTRA);
                
                if (mime != null)
                {
                    message = MailUtils.loadMessage(new ByteArrayInputStream(mime));
                }
            }
        } 
        catch (IOException e) {
            // Errors from opening or reading are wrapped so callers only see a MessagingException.
            throw new MessagingException("Error resolving message", e);
        }
        
        return message;
    }
}
