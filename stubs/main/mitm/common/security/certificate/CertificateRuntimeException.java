// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certificate;

/**
 * Unchecked wrapper of a certificate error, for places that declare no checked exception.
 */
public class CertificateRuntimeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public CertificateRuntimeException(Throwable cause) {
        super(cause);
    }
}
