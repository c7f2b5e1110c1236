// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.mail.handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import mitm.common.util.State;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives the message to each handler in turn, each getting the message the one before returned. A handler
 * result "calvoria:stop" ends the chain, "calvoria:first" starts it again with the first handler (at most
 * MAX_RESTARTS times), anything else goes on with the next handler.
 */
public class MessageHandlerChainImpl implements MessageHandlerChain
{
    private final static Logger logger = LoggerFactory.getLogger(MessageHandlerChainImpl.class);

    private static final String FIRST = "calvoria:first";
    private static final String STOP = "calvoria:stop";

    private static final int MAX_RESTARTS = 32;

    private final List<MessageHandler> handlers = new CopyOnWriteArrayList<>();

    @Override
    public void addMessageHandler(MessageHandler handler) {
        handlers.add(handler);
    }

    @Override
    public MimeMessage handleMessage(MimeMessage message, State state)
    throws MessagingException
    {
        int restarts = 0;

        int i = 0;

        while (i < handlers.size())
        {
            MessageHandler handler = handlers.get(i);

            MessageHandlerResult result = handler.handleMessage(message, state);

            message = result.getMessage();

            logger.debug("Handler {} returned {}", handler.getName(), result.getResult());

            if (STOP.equals(result.getResult())) {
                break;
            }

            if (FIRST.equals(result.getResult()))
            {
                if (++restarts > MAX_RESTARTS) {
                    throw new MessagingException("The message handlers restarted more than " + MAX_RESTARTS +
                            " times.");
                }

                i = 0;
            }
            else {
                i++;
            }
        }

        return message;
    }
}
