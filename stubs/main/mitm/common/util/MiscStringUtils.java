// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.util;

import java.nio.charset.StandardCharsets;

public class MiscStringUtils
{
    public static byte[] toUTF8Bytes(String s) {
        return s != null ? s.getBytes(StandardCharsets.UTF_8) : null;
    }

    public static byte[] toAsciiBytes(String s) {
        return s != null ? s.getBytes(StandardCharsets.US_ASCII) : null;
    }

    public static String toUTF8String(byte[] bytes) {
        return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null;
    }

    /**
     * Cuts s to at most maxLength characters. If s was cut and addSuffix is true, suffix is appended.
     */
    public static String restrictLength(String s, int maxLength, boolean addSuffix, String suffix)
    {
        if (s == null || s.length() <= maxLength) {
            return s;
        }

        String result = s.substring(0, maxLength);

        return addSuffix && suffix != null ? result + suffix : result;
    }
}
