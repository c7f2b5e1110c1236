// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.util;

/**
 * Thrown for errors that should never occur.
 */
public class NotSuppostToHappenRuntimeException extends RuntimeException
{
    public NotSuppostToHappenRuntimeException(Throwable cause) {
        super(cause);
    }

    public NotSuppostToHappenRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
