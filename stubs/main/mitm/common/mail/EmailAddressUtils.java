// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.mail;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;

import org.apache.commons.lang.StringUtils;

public class EmailAddressUtils
{
    private static final String ATOM = "[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+";

    private static final Pattern DOT_ATOM = Pattern.compile(ATOM + "(\\." + ATOM + ")*");

    private static final String LABEL = "[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?";

    /**
     * A bare email address: local part (dot-atom or quoted string) @ domain (host name or address literal).
     */
    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "(" + ATOM + "(\\." + ATOM + ")*|\"([^\"\\\\\\r\\n]|\\\\.)*\")" +
            "@(" + LABEL + "(\\." + LABEL + ")*|\\[[^\\[\\]\\s]+\\])");

    /**
     * The form in which email addresses are stored and compared: trimmed and lower case.
     */
    public static String canonicalize(String email)
    {
        String trimmed = StringUtils.trimToNull(email);

        return trimmed != null ? trimmed.toLowerCase(Locale.ROOT) : null;
    }

    /**
     * The canonical forms of the valid addresses. An invalid address is left out if skipInvalid, else it gives
     * an IllegalArgumentException.
     */
    public static Set<String> canonicalizeAndValidate(Collection<String> emails, boolean skipInvalid)
    {
        Set<String> result = new LinkedHashSet<>();

        if (emails == null) {
            return result;
        }

        for (String email : emails)
        {
            String canonical = canonicalize(email);

            if (canonical != null && EMAIL_PATTERN.matcher(canonical).matches()) {
                result.add(canonical);
            }
            else if (!skipInvalid) {
                throw new IllegalArgumentException("Not a valid email address: " + email);
            }
        }

        return result;
    }

    /**
     * The addresses as strings; with decode, encoded personal names are decoded. Null for null.
     */
    public static String[] addressesToStrings(Address[] addresses, boolean decode)
    {
        if (addresses == null) {
            return null;
        }

        String[] result = new String[addresses.length];

        for (int i = 0; i < addresses.length; i++)
        {
            Address address = addresses[i];

            result[i] = decode && address instanceof InternetAddress ?
                    ((InternetAddress) address).toUnicodeString() : String.valueOf(address);
        }

        return result;
    }

    /**
     * Puts the local part of the address in quotes if it is not a dot-atom ("john doe"@example.com).
     */
    public static String quoteLocalPart(String email)
    {
        int at = StringUtils.lastIndexOf(email, '@');

        if (at < 0) {
            return email;
        }

        String localPart = email.substring(0, at);

        if (DOT_ATOM.matcher(localPart).matches() || (localPart.length() > 1 && localPart.startsWith("\"") &&
                localPart.endsWith("\"")))
        {
            return email;
        }

        return "\"" + localPart.replace("\\", "\\\\").replace("\"", "\\\"") + "\"" + email.substring(at);
    }
}
