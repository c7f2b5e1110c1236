// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certificate;

/**
 * Thrown when a certificate cannot be built.
 */
public class CertificateBuilderException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CertificateBuilderException(Throwable cause) {
        super(cause);
    }
}
