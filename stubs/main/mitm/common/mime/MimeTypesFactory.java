// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.mime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

import mitm.common.mail.MimeUtils;

/**
 * Builds MimeTypes from a definition (the raw resource mimetypes). The definition is text, one media type a
 * line ('#' starts a comment):
 * <pre>
 *   type/subtype [signature ...]
 * </pre>
 * A signature is the hex of the bytes the content starts with, written 0x..., where ?? stands for any byte
 * (0x3082????3082 for example). Content is given the type of the longest signature it matches. Content that
 * matches none is message/rfc822 when it starts with mail headers, text/plain when it is text, and otherwise
 * application/octet-stream.
 */
public class MimeTypesFactory
{
    /*
     * The number of bytes of the content that detection looks at
     */
    private static final int SAMPLE_SIZE = 8192;

    private static final MediaType RFC822 = new MediaType("message", "rfc822");
    private static final MediaType TEXT = new MediaType("text", "plain");

    public static MimeTypes create(InputStream definition)
    throws IOException, MimeMediaTypeException
    {
        List<Signature> signatures = new ArrayList<>();

        try {
            for (String line : IOUtils.readLines(definition, StandardCharsets.UTF_8))
            {
                String[] tokens = StringUtils.split(StringUtils.substringBefore(line, "#"));

                if (tokens.length == 0) {
                    continue;
                }

                MediaType mediaType = MediaType.parse(tokens[0]);

                for (int i = 1; i < tokens.length; i++) {
                    signatures.add(new Signature(mediaType, tokens[i]));
                }
            }
        }
        finally {
            IOUtils.closeQuietly(definition);
        }

        return input -> detect(signatures, input);
    }

    private static MediaType detect(List<Signature> signatures, InputStream input)
    throws IOException
    {
        byte[] sample = new byte[SAMPLE_SIZE];

        input.mark(SAMPLE_SIZE);

        int length;

        try {
            length = IOUtils.read(input, sample);
        }
        finally {
            input.reset();
        }

        Signature best = null;

        for (Signature signature : signatures)
        {
            if (signature.matches(sample, length) && (best == null || signature.length() > best.length())) {
                best = signature;
            }
        }

        if (best != null) {
            return best.mediaType;
        }

        if (length > 0 && isText(sample, length)) {
            return MimeUtils.isMIME(new ByteArrayInputStream(sample, 0, length)) ? RFC822 : TEXT;
        }

        return MediaType.OCTET_STREAM;
    }

    /*
     * True if the bytes are UTF-8 (or ASCII) text without control characters other than white space. The sample
     * may end within a character.
     */
    private static boolean isText(byte[] sample, int length)
    {
        for (int i = 0; i < length; i++)
        {
            int b = sample[i] & 0xff;

            if ((b < 0x20 && b != '\t' && b != '\n' && b != '\r' && b != '\f') || b == 0x7f) {
                return false;
            }
        }

        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT);

        // a character cut off by the end of the sample is at most 3 bytes
        for (int cut = 0; cut <= 3 && cut < length; cut++)
        {
            try {
                decoder.reset().decode(ByteBuffer.wrap(sample, 0, length - cut));

                return true;
            }
            catch (CharacterCodingException e) {
                // try with less
            }
        }

        return false;
    }

    /*
     * The bytes content of a media type starts with; null in pattern matches any byte.
     */
    private static class Signature
    {
        private final MediaType mediaType;
        private final Integer[] pattern;

        Signature(MediaType mediaType, String token)
        throws MimeMediaTypeException
        {
            String hex = StringUtils.lowerCase(token);

            if (!hex.startsWith("0x") || hex.length() < 4 || hex.length() % 2 != 0 ||
                    !StringUtils.containsOnly(hex.substring(2), "0123456789abcdef?"))
            {
                throw new MimeMediaTypeException("Not a signature: " + token + " (" + mediaType + ")");
            }

            pattern = new Integer[hex.length() / 2 - 1];

            for (int i = 0; i < pattern.length; i++)
            {
                String b = hex.substring(2 + i * 2, 4 + i * 2);

                if (b.equals("??")) {
                    continue;
                }

                if (b.indexOf('?') >= 0) {
                    throw new MimeMediaTypeException("Not a signature: " + token + " (" + mediaType + ")");
                }

                pattern[i] = Integer.parseInt(b, 16);
            }

            this.mediaType = mediaType;
        }

        int length() {
            return pattern.length;
        }

        boolean matches(byte[] sample, int length)
        {
            if (length < pattern.length) {
                return false;
            }

            for (int i = 0; i < pattern.length; i++)
            {
                if (pattern[i] != null && pattern[i] != (sample[i] & 0xff)) {
                    return false;
                }
            }

            return true;
        }
    }
}
