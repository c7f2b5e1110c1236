// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certstore;

/**
 * Thrown when a certificate is added to a store that already holds it.
 */
public class CertificateAlreadyExistsException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CertificateAlreadyExistsException(String message) {
        super(message);
    }
}
