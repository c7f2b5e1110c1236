// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.mail;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import javax.mail.MessagingException;
import javax.mail.Part;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class MimeUtils
{
    /*
     * The number of bytes isMIME looks at
     */
    private static final int HEADER_SAMPLE_SIZE = 8192;

    /*
     * name: value, where the name is printable ASCII without space and colon
     */
    private static final Pattern HEADER_LINE = Pattern.compile("[!-9;-~]+:.*");

    private static final Set<String> MAIL_HEADERS = new HashSet<>(Arrays.asList("from", "to", "cc", "subject",
            "date", "message-id", "mime-version", "content-type", "received", "return-path", "sender", "reply-to"));

    /**
     * True if the input starts with mail headers: lines "Name: value" (or folded continuation lines) up to the
     * first empty line, among which at least one of the usual mail or MIME headers. Reads from the input.
     */
    public static boolean isMIME(InputStream input)
    throws IOException
    {
        byte[] sample = new byte[HEADER_SAMPLE_SIZE];

        int length = IOUtils.read(input, sample);

        String[] lines = new String(sample, 0, length, StandardCharsets.ISO_8859_1).split("\r?\n", -1);

        boolean known = false;

        for (int i = 0; i < lines.length; i++)
        {
            String line = lines[i];

            // the empty line ends the headers; a line cut off by the end of the sample is not looked at
            if (line.isEmpty() || (i == lines.length - 1 && length == sample.length)) {
                break;
            }

            if (line.charAt(0) == ' ' || line.charAt(0) == '\t')
            {
                if (i == 0) {
                    return false;
                }

                continue;
            }

            if (!HEADER_LINE.matcher(line).matches()) {
                return false;
            }

            known |= MAIL_HEADERS.contains(StringUtils.substringBefore(line, ":").toLowerCase(Locale.ROOT));
        }

        return known;
    }

    /**
     * The filename of the part (from Content-Disposition, else the name parameter of Content-Type), or null if
     * it has none or the headers cannot be parsed.
     */
    public static String getFilenameQuietly(Part part)
    {
        try {
            return part.getFileName();
        }
        catch (MessagingException e) {
            return null;
        }
    }
}
