// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.locale;

/**
 * Names of character encodings.
 */
public class CharacterEncoding
{
    public static final String UTF_8 = "UTF-8";
}
