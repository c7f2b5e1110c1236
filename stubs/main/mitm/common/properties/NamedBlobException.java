// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.properties;

public class NamedBlobException extends Exception
{
    public NamedBlobException(Throwable cause) {
        super(cause);
    }
}
