// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.mime;

import java.io.IOException;
import java.io.InputStream;

/**
 * Detects the media type of content.
 */
public interface MimeTypes
{
    /**
     * The media type of the content of the input, MediaType.OCTET_STREAM if it is not known. The input must
     * support mark/reset; it is reset to where it was.
     */
    MediaType detect(InputStream input)
    throws IOException;
}
