// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.util;

/**
 * Byte size units.
 */
public class SizeUtils
{
    public static final int KB = 1024;
    public static final int MB = 1024 * KB;
}
