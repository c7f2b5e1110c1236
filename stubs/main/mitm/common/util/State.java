// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.util;

/**
 * Named values shared by the steps that handle one item (a message for example).
 */
public interface State
{
    /**
     * Stores the value under name. A null value removes the name.
     */
    void set(String name, Object value);

    /**
     * The value stored under name, or null if there is none. Throws ClassCastException if the value is not of
     * the given type.
     */
    <T> T get(String name, Class<T> type);
}
