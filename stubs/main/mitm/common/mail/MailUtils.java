// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.mail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.NullOutputStream;

import com.sun.mail.util.CRLFOutputStream;

public class MailUtils
{
    private static final int MAX_DEPTH = 64;

    /**
     * Parses the MIME message from the input.
     */
    public static MimeMessage loadMessage(InputStream input)
    throws MessagingException
    {
        return new MimeMessage(MailSession.getDefaultSession(), input);
    }

    public static void writeMessage(MimeMessage message, OutputStream output)
    throws MessagingException, IOException
    {
        message.writeTo(output);
    }

    /**
     * Parses every part of the message and decodes its content. Throws a MessagingException if the message
     * cannot be read.
     */
    public static void validateMessage(MimeMessage message)
    throws MessagingException
    {
        try {
            new PartScanner((parent, part, context) ->
            {
                try (InputStream input = part.getInputStream()) {
                    IOUtils.copy(input, NullOutputStream.INSTANCE);
                }

                return true;
            }, MAX_DEPTH).scanPart(message);
        }
        catch (IOException | PartException e) {
            throw new MessagingException("The message is not valid", e);
        }
    }

    /**
     * A copy of the message in which every line ends with CRLF (the canonical form that signatures are
     * computed over).
     */
    public static MimeMessage ensureLinesEndWithCRLF(MimeMessage message)
    throws MessagingException, IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        OutputStream crlf = new CRLFOutputStream(bos);

        message.writeTo(crlf);

        crlf.flush();

        return new MimeMessage(MailSession.getDefaultSession(), new ByteArrayInputStream(bos.toByteArray()));
    }
}
