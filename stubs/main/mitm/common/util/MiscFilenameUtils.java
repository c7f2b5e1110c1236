// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.util;

public class MiscFilenameUtils
{
    private static final String ILLEGAL_CHARS = "\\/:*?\"<>|";

    /**
     * Replaces the characters that are not allowed in a filename on common file systems (path separators,
     * wildcards, quotes, control characters) by the replacement character.
     */
    public static String replaceIllegalFilenameChars(String filename, char replacement)
    {
        if (filename == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder(filename.length());

        for (char c : filename.toCharArray()) {
            sb.append(c < 0x20 || c == 0x7f || ILLEGAL_CHARS.indexOf(c) >= 0 ? replacement : c);
        }

        return sb.toString();
    }
}
