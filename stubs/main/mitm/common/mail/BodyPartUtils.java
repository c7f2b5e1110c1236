// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.mail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.StringEscapeUtils;

public class BodyPartUtils
{
    private static final int MAX_DEPTH = 32;

    /**
     * A message/rfc822 part holding the message, with filename if not null.
     */
    public static MimeBodyPart toRFC822(MimeMessage message, String filename)
    throws MessagingException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            message.writeTo(bos);
        }
        catch (IOException e) {
            throw new MessagingException("Error writing message", e);
        }

        InternetHeaders headers = new InternetHeaders();

        headers.setHeader("Content-Type", "message/rfc822");

        MimeBodyPart part = new MimeBodyPart(headers, bos.toByteArray());

        if (filename != null) {
            part.setFileName(filename);
        }

        return part;
    }

    /**
     * The message held by a message/rfc822 part.
     */
    public static MimeMessage extractFromRFC822(Part part)
    throws IOException, MessagingException
    {
        return new MimeMessage(MailSession.getDefaultSession(), part.getInputStream());
    }

    /**
     * The charset to send the text with: us-ascii if it is ASCII only, else UTF-8.
     */
    public static String charsetForBody(String text) {
        return text == null || StandardCharsets.US_ASCII.newEncoder().canEncode(text) ? "us-ascii" : "UTF-8";
    }

    /*
     * The text of the message for quoting: its text/plain body, else its HTML body without markup, else "".
     */
    static String getTextBody(MimeMessage message)
    throws MessagingException, IOException
    {
        Part[] found = new Part[2];

        try {
            new AlternativePartScanner((parent, part, context) ->
            {
                if (TextBodyAndAttachmentScanner.isTextBody(part)) {
                    found[0] = part;
                }
                else if (found[1] == null && part.isMimeType("text/html") &&
                        !Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()))
                {
                    found[1] = part;
                }

                return found[0] == null;
            }, MAX_DEPTH, AlternativePart.TEXT).scanPart(message);
        }
        catch (PartException e) {
            throw new MessagingException("Error scanning message", e);
        }

        if (found[0] != null) {
            return String.valueOf(found[0].getContent());
        }

        if (found[1] != null)
        {
            String html = String.valueOf(found[1].getContent());

            html = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")
                    .replaceAll("(?i)<br\\s*/?>|</p>|</div>", "\n").replaceAll("<[^>]*>", "");

            return StringEscapeUtils.unescapeHtml(html).trim();
        }

        return "";
    }
}
