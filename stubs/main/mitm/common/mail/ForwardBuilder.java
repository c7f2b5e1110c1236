// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.mail;

import java.io.IOException;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import mitm.common.locale.CharacterEncoding;

import org.apache.commons.lang.StringUtils;

/**
 * Builds the forward of a message: subject with "Fwd: ", no recipients, a body with the signature line (if
 * set), the main headers and the text of the message. The message itself is not attached.
 */
public class ForwardBuilder
{
    private final MimeMessage message;

    private String sigLine;

    public ForwardBuilder(MimeMessage message) {
        this.message = message;
    }

    public void setSigLine(String sigLine) {
        this.sigLine = sigLine;
    }

    public MimeMessage buildForward()
    throws MessagingException
    {
        MimeMessage forward = new MimeMessage(MailSession.getDefaultSession());

        String subject = StringUtils.defaultString(message.getSubject());

        if (!StringUtils.startsWithIgnoreCase(subject, "Fwd:")) {
            subject = "Fwd: " + subject;
        }

        forward.setSubject(subject, CharacterEncoding.UTF_8);

        String text;

        try {
            text = BodyPartUtils.getTextBody(message);
        }
        catch (IOException e) {
            throw new MessagingException("Error reading the message text", e);
        }

        String body = QuoteUtils.startOfBody(sigLine) + QuoteUtils.forwardHeaders(message) + "\n" + text;

        forward.setText(body, BodyPartUtils.charsetForBody(body));

        return forward;
    }
}
