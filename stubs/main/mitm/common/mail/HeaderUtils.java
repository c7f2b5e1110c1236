// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.mail;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.MimeUtility;

import org.apache.commons.lang.StringUtils;

public class HeaderUtils
{
    /**
     * Decodes RFC 2047 encoded words. Text that cannot be decoded is returned as it is.
     */
    public static String decodeTextQuietly(String text)
    {
        if (text == null) {
            return null;
        }

        try {
            return MimeUtility.decodeText(text);
        }
        catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * "&lt;id&gt;" becomes "id". The brackets are removed only as a pair around the (trimmed) value.
     */
    public static String removeAngleBrackets(String value)
    {
        String trimmed = StringUtils.trim(value);

        if (trimmed != null && trimmed.length() >= 2 && trimmed.startsWith("<") && trimmed.endsWith(">")) {
            return trimmed.substring(1, trimmed.length() - 1);
        }

        return trimmed;
    }
}
