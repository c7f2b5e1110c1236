// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.util;

public class DateTimeUtils
{
    /**
     * Whole seconds in the given milliseconds (rounded toward zero).
     */
    public static long millisecondsToSeconds(long milliseconds) {
        return milliseconds / 1000;
    }
}
