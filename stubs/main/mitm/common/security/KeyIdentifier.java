// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security;

/**
 * Identifies a key (and so the certificate that carries it), for example a CMS recipient id.
 */
public interface KeyIdentifier
{
}
