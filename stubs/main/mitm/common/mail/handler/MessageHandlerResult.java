// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.mail.handler;

import javax.mail.internet.MimeMessage;

/**
 * What a MessageHandler returns: the message and how the chain goes on.
 */
public interface MessageHandlerResult
{
    MimeMessage getMessage();

    /**
     * "calvoria:next" (the next handler), "calvoria:first" (start again with the first handler) or
     * "calvoria:stop" (no further handler).
     */
    String getResult();
}
