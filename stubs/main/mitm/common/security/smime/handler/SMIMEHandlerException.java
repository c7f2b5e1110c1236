// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.smime.handler;

/**
 * Thrown when an S/MIME layer cannot be read, decrypted or decompressed.
 */
public class SMIMEHandlerException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SMIMEHandlerException(String message, Throwable cause) {
        super(message, cause);
    }
}
