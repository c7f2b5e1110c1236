/*
 * Builds a message from the platform's standard intents. VIEW and SENDTO with a mailto URI take
 * recipients, subject and body from the URI, while SEND and SEND_MULTIPLE take text, subject,
 * recipients and stream URIs from extras. SEND handling can be turned off per call by a Boolean in
 * the supplied State. Any other action, or a VIEW or SENDTO whose data is not a mailto URI,
 * returns null.
 */
package com.calvoria.android.common.mail;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;

import java.util.ArrayList;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import mitm.common.mail.MailSession;
import mitm.common.util.State;

import org.apache.commons.lang.StringUtils;

/**
 * Resolves messages from the standard Intents 
 */
public class StandardMailResolver implements MailResolver 
{
    /**
     * State key. When it maps to Boolean.TRUE, SEND and SEND_MULTIPLE intents return null here.
     */
    public final static String SKIP_ACTION_SEND_KEY = "StandardMailResolver.skipActionSend";
    
    @Override
    public MimeMessage resolveMessage(Intent intent, State state) 
    throws MessagingException 
    {
        MimeMessage message = null;
        
        String action = intent.getAction();
        
        if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SENDTO.equals(action))
        {
            if (MailTo.isMailTo(intent.getDataString())) {
                message = resolveFromMailto(MailTo.parse(intent.getDataString()));
            }
        }
        else {
            // A missing value counts as false, so SEND handling is on unless the state says
            // otherwise.
            Boolean skipActionSend = state.get(SKIP_ACTION_SEND_KEY, Boolean.class);
            
            if (skipActionSend == null || !skipActionSend.booleanValue())
            {
                if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                    message = resolveFromSend(intent);
                }
            }
        }

        return message;
    }
    
    /**
     * Adds the addresses as recipients of the given type to message.
     */
    private void setRecipients(MimeMessage message, Message.RecipientType type, String... addresses) 
    throws AddressException, MessagingException
    {
        if (addresses != null)
        {
            for (String address : addresses)
            {
                if (StringUtils.isNotEmpty(address)) {
                    // addRecipients appends, so repeated calls for the same type accumulate rather
                    // than replace.
                    message.addRecipients(type, InternetAddress.parse(address, false));
                }
            }
        }
    }
    
    private MimeMessage resolveFromSend(Intent intent) 
    throws MessagingException
    {
        CharSequence message = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        
        // A MimeMessageWithURIs is used so the stream URIs travel with the message. Missing text
        // becomes an empty body.
        MimeMessageWithURIs mimeMessage = new MimeMessageWithURIs(MailSession.getDefaultSession());
        
        mimeMessage.setText(message != null ? message.toString() : "");

        // SEND carries a single Uri in EXTRA_STREAM, while SEND_MULTIPLE carries a list whose null
        // entries are skipped.
        if (Intent.ACTION_SEND.equals(intent.getAction()))
        {
            Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);

            if (uri != null) {
                mimeMessage.addUri(uri);
            }
        }
        else {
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
        }
        
        // The subject header is set only when the extra is present.
        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        
        if (subject != null) {
            mimeMessage.setSubject(subject);
        }
        
        // The recipient extras are string arrays, and each element may itself list several
        // addresses.
        setRecipients(mimeMessage, Message.RecipientType.TO, intent.getStringArrayExtra(Intent.EXTRA_EMAIL)); 
        setRecipients(mimeMessage, Message.RecipientType.CC, intent.getStringArrayExtra(Intent.EXTRA_CC));
        setRecipients(mimeMessage, Message.RecipientType.BCC, intent.getStringArrayExtra(Intent.EXTRA_BCC));         
        
        return mimeMessage;
    }
        
    private MimeMessage resolveFromMailto(MailTo mailTo) 
    throws MessagingException
    {
        MimeMessage message = new MimeMessage(MailSession.getDefaultSession());
        
        // The subject is copied from the mailto URI as is, even when it is null.
        message.setSubject(mailTo.getSubject());
        
        // The mailto To and Cc values arrive as single strings, each split into addresses by
        // setRecipients.
        setRecipients(message, Message.RecipientType.TO, mailTo.getTo());
        setRecipients(message, Message.RecipientType.CC, mailTo.getCc());
        
        // A mailto URI without a body gives an empty text part rather than no content.
        message.setText(mailTo.getBody() != null ? mailTo.getBody() : "");
        
        return message;
    }
}
