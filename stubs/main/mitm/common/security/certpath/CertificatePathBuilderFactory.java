// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certpath;

/**
 * Creates certificate path builders.
 */
public interface CertificatePathBuilderFactory
{
    CertificatePathBuilder createCertificatePathBuilder();
}
