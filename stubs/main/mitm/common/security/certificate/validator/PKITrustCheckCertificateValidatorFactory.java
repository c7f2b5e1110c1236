// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certificate.validator;

/**
 * Creates validators. A validator holds the result of its last check, so each thread (or check)
 * should use its own.
 */
public interface PKITrustCheckCertificateValidatorFactory
{
    /**
     * options is reserved for validator specific options; null for the defaults.
     */
    PKITrustCheckCertificateValidator createValidator(Object options);
}
