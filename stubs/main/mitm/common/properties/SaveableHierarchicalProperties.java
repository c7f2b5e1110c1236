// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.properties;

/**
 * HierarchicalProperties whose changes are kept until save() stores them.
 */
public interface SaveableHierarchicalProperties extends HierarchicalProperties
{
    void save()
    throws HierarchicalPropertiesException;
}
