// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security;

/**
 * Thrown when the SecurityFactory cannot be set up. It is unchecked, because the app gets the
 * factory in places that declare no exception (SelfSignedCertificateBuilder's constructor) and
 * catches it in others.
 */
public class SecurityFactoryFactoryException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public SecurityFactoryFactoryException(Throwable cause) {
        super(cause);
    }
}
