// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.util;

/**
 * Argument checks.
 */
public class Check
{
    /**
     * Throws a NullPointerException naming the argument when it is null.
     */
    public static void notNull(Object value, String name)
    {
        if (value == null) {
            throw new NullPointerException(name + " must not be null.");
        }
    }
}
