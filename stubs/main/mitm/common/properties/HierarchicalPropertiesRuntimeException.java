// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.properties;

public class HierarchicalPropertiesRuntimeException extends RuntimeException
{
    public HierarchicalPropertiesRuntimeException(Throwable cause) {
        super(cause);
    }
}
