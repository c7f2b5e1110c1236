// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.mime;

/**
 * Thrown for a media type, or a mime types definition, that cannot be parsed.
 */
public class MimeMediaTypeException extends Exception
{
    public MimeMediaTypeException(String message) {
        super(message);
    }
}
