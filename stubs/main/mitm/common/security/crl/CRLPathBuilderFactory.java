// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crl;

/**
 * Creates CRL path builders.
 */
public interface CRLPathBuilderFactory
{
    CRLPathBuilder createCRLPathBuilder();
}
