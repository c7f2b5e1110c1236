/*
 * Tries a list of resolvers in the order they were added and returns the first non-null message,
 * or null when none matches. An exception from a resolver is logged and that resolver is skipped.
 * Both methods synchronize on the chain, so adding a resolver and resolving never overlap.
 */
package com.calvoria.android.common.mail;

import android.content.Intent;

import java.util.LinkedList;
import java.util.List;

import javax.mail.internet.MimeMessage;

import mitm.common.util.Check;
import mitm.common.util.State;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailResolverChain implements MailResolver 
{
    private final static Logger logger = LoggerFactory.getLogger(MailResolverChain.class);
    
    private List<MailResolver> resolvers = new LinkedList<MailResolver>();
    
    public synchronized void addResolver(MailResolver resolver)
    {
        Check.notNull(resolver, "resolver");
        
        resolvers.add(resolver);
    }

    @Override
    public synchronized MimeMessage resolveMessage(Intent intent, State state) 
    {
        MimeMessage message = null;
        
        // Order decides the winner. If two resolvers could both handle an intent, only the one
        // added first runs.
        for (MailResolver mailResolver : resolvers)
        {
            try {
                message = mailResolver.resolveMessage(intent, state);
            } catch (Exception e) {
                logger.error("Error resolving message", e);
            }
            
            if (message != null) {
                break;
            }
        }
        
        return message;
    }
}
