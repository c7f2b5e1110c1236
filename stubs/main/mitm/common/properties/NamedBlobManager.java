// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.properties;

import java.util.List;

/**
 * Stores NamedBlobs, unique by category and name.
 */
public interface NamedBlobManager
{
    /**
     * Creates and stores a new empty blob.
     */
    NamedBlob create(String category, String name)
    throws NamedBlobException;

    /**
     * The blob with the given category and name, or null if there is none.
     */
    NamedBlob get(String category, String name)
    throws NamedBlobException;

    void delete(String category, String name)
    throws NamedBlobException;

    /**
     * Stores the changes made to the blob.
     */
    void update(NamedBlob namedBlob)
    throws NamedBlobException;

    /**
     * The blobs (NamedBlob elements) of the category. firstResult and maxResults page the result; null means
     * from the first one and all of them. The list is raw, so that implementations may return a list of their
     * own NamedBlob type and callers may take it as a List of NamedBlob.
     */
    @SuppressWarnings("rawtypes")
    List getByCategory(String category, Integer firstResult, Integer maxResults)
    throws NamedBlobException;

    int getByCategoryCount(String category)
    throws NamedBlobException;
}
