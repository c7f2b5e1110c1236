// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.util;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.StringUtils;

/**
 * Hex encoding in upper case, the form in which the app stores and looks up hex values.
 */
public class HexUtils
{
    public static String hexEncode(byte[] bytes) {
        return bytes != null ? hexEncode(bytes, "") : null;
    }

    /**
     * Upper case hex of the bytes, with separator between the bytes; empty if bytes is null.
     */
    public static String hexEncode(byte[] bytes, String separator)
    {
        if (bytes == null) {
            return "";
        }

        String hex = Hex.encodeHexString(bytes, false);

        if (StringUtils.isEmpty(separator)) {
            return hex;
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < hex.length(); i += 2)
        {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(hex, i, i + 2);
        }

        return sb.toString();
    }

    /**
     * True if s is not empty and holds hex digits only.
     */
    public static boolean isHex(String s) {
        return StringUtils.isNotEmpty(s) && StringUtils.containsOnly(s, "0123456789abcdefABCDEF");
    }
}
