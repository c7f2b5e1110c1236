// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.mail.handler;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import mitm.common.util.State;

/**
 * Runs a message through MessageHandlers, in the order they were added.
 */
public interface MessageHandlerChain
{
    void addMessageHandler(MessageHandler handler);

    /**
     * The message as the handlers leave it.
     */
    MimeMessage handleMessage(MimeMessage message, State state)
    throws MessagingException;
}
