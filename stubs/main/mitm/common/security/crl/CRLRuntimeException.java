// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crl;

/**
 * Unchecked wrapper of a CRL error, for places that declare no checked exception.
 */
public class CRLRuntimeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public CRLRuntimeException(Throwable cause) {
        super(cause);
    }
}
