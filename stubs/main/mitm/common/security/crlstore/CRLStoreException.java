// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crlstore;

/**
 * Thrown when the CRL store cannot read, write or decode a CRL.
 */
public class CRLStoreException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CRLStoreException(Throwable cause) {
        super(cause);
    }
}
