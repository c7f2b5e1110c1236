// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.mail.handler;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import mitm.common.util.State;

/**
 * One step of a MessageHandlerChain.
 */
public interface MessageHandler
{
    String getName();

    /**
     * Handles the message. The result holds the message for the next step (the same or a new one) and tells
     * the chain how to go on (see MessageHandlerChainImpl).
     */
    MessageHandlerResult handleMessage(MimeMessage message, State state)
    throws MessagingException;
}
