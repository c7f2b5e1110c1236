// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.mail;

import java.io.IOException;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

/**
 * Builds the reply to a message. JavaMail sets the recipients (Reply-To or From; with reply all also the other
 * To and Cc addresses), the subject with "Re: " and In-Reply-To/References. The body holds the signature line
 * (if set) and the quoted text of the message.
 */
public class ReplyBuilder
{
    private final MimeMessage message;

    private boolean replyAll;

    private String sigLine;

    public ReplyBuilder(MimeMessage message) {
        this.message = message;
    }

    public void setReplyAll(boolean replyAll) {
        this.replyAll = replyAll;
    }

    public void setSigLine(String sigLine) {
        this.sigLine = sigLine;
    }

    public MimeMessage buildReply()
    throws MessagingException
    {
        MimeMessage reply = (MimeMessage) message.reply(replyAll, false);

        String body;

        try {
            body = QuoteUtils.quote(BodyPartUtils.getTextBody(message));
        }
        catch (IOException e) {
            throw new MessagingException("Error reading the message text", e);
        }

        body = QuoteUtils.startOfBody(sigLine) + QuoteUtils.attribution(message) + body;

        reply.setText(body, BodyPartUtils.charsetForBody(body));

        return reply;
    }
}
