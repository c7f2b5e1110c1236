// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.properties;

import java.io.IOException;
import java.io.InputStream;

/**
 * A blob of bytes stored under a category and a name.
 */
public interface NamedBlob
{
    String getCategory();

    String getName();

    /**
     * Replaces the content of the blob with the bytes of the input.
     */
    void store(InputStream input)
    throws IOException;

    /**
     * The content of the blob.
     */
    InputStream getInputStream()
    throws IOException;
}
