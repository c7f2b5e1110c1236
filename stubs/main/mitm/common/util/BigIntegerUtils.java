// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.util;

import java.math.BigInteger;
import java.util.Arrays;

public class BigIntegerUtils
{
    public static String hexEncode(BigInteger value) {
        return value != null ? hexEncode(value, "") : null;
    }

    /**
     * Upper case hex of the value in whole bytes (two's complement), with separator between the bytes;
     * empty if value is null.
     */
    public static String hexEncode(BigInteger value, String separator)
    {
        if (value == null) {
            return "";
        }

        byte[] bytes = value.toByteArray();

        // toByteArray adds a leading zero byte when the top bit is set; it is no part of the number
        if (bytes.length > 1 && bytes[0] == 0) {
            bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
        }

        return HexUtils.hexEncode(bytes, separator);
    }
}
