// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.ctl;

/**
 * Thrown when a certificate trust list cannot be read or changed.
 */
public class CTLException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CTLException(Throwable cause) {
        super(cause);
    }
}
