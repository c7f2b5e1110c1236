/*
 * Unwraps a message whose MIME type is message/rfc822 into the message it carries and returns that
 * inner message with one result string; any other message is returned unchanged with a different
 * result string.
 */
package com.calvoria.android.common.mail.handler;

import java.io.IOException;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import mitm.common.mail.BodyPartUtils;
import mitm.common.mail.handler.MessageHandler;
import mitm.common.mail.handler.MessageHandlerResult;
import mitm.common.mail.handler.MessageHandlerResultImpl;
import mitm.common.util.State;

/*
 * Extracts the embedded message from a message/rfc822 message.
 */
public class RFC822MessageHandler implements MessageHandler 
{
	/**
	 * The handler's name is the fully qualified class name, which getName returns.
	 */
	public static String NAME = RFC822MessageHandler.class.getName();
	
	public RFC822MessageHandler()
	{
	}
	
    /**
     * Name of the handler
     */
	@Override
    public String getName() {
        return NAME;
    }	
    
	@Override
    public MessageHandlerResult handleMessage(MimeMessage message, State state) throws MessagingException 
    {
		// Chosen only by whether the input was unwrapped, and returned together with the message.
		String result;
    	
    	/*
    	 *  This handler is only intended for RFC822 messages. If not disconnect from pipeline
    	 */
    	if (message.isMimeType("message/rfc822"))
    	{
        	try {
	    		// Reassigning the local reference makes the returned result carry the inner
	    		// message instead of its wrapper.
	    		message = BodyPartUtils.extractFromRFC822(message);
	    		
        	} catch (IOException e) {
				// The IOException is wrapped so callers only ever see the MessagingException that
				// handleMessage declares.
				throw new MessagingException("Error extracting RFC822", e);
			}

    		result = "calvoria:first";
    	}
    	else {
    		result = "calvoria:next";
    	}
    	    	
    	return new MessageHandlerResultImpl(message, result);
    }
	
}
