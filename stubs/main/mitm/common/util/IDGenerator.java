// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.util;

/**
 * Creates identifiers.
 */
public interface IDGenerator
{
    /**
     * A new identifier, different from every one created before.
     */
    String createID();
}
