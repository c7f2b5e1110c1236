// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.properties;

/**
 * String properties by name. A property can be stored encrypted; it must then be read with decrypt true.
 * "Hierarchical": an implementation may inherit properties it does not have from a parent.
 */
public interface HierarchicalProperties
{
    /**
     * The category of these properties (null if the implementation has none).
     */
    String getCategory();

    /**
     * The value of the property, or null if it is not set.
     */
    String getProperty(String name, boolean decrypt)
    throws HierarchicalPropertiesException;

    void setProperty(String name, String value, boolean encrypt)
    throws HierarchicalPropertiesException;

    void deleteProperty(String name)
    throws HierarchicalPropertiesException;

    /**
     * True if the value of the property comes from a parent.
     */
    boolean isInherited(String name)
    throws HierarchicalPropertiesException;
}
