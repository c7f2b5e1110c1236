// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.mail;

/**
 * Thrown when a MIME structure cannot be scanned (nested too deep for example).
 */
public class PartException extends Exception
{
    public PartException(String message) {
        super(message);
    }
}
