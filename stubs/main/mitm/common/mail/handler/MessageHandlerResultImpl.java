// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.mail.handler;

import javax.mail.internet.MimeMessage;

public class MessageHandlerResultImpl implements MessageHandlerResult
{
    private final MimeMessage message;
    private final String result;

    public MessageHandlerResultImpl(MimeMessage message, String result)
    {
        this.message = message;
        this.result = result;
    }

    @Override
    public MimeMessage getMessage() {
        return message;
    }

    @Override
    public String getResult() {
        return result;
    }
}
