// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.util;

public class CloseableIteratorException extends Exception
{
    public CloseableIteratorException(Throwable cause) {
        super(cause);
    }
}
