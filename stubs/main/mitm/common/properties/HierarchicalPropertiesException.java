// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.properties;

public class HierarchicalPropertiesException extends Exception
{
    public HierarchicalPropertiesException(String message, Throwable cause) {
        super(message, cause);
    }
}
