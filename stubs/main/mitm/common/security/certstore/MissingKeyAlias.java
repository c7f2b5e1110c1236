// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certstore;

/**
 * Whether a store query may return entries that have no private key alias.
 */
public enum MissingKeyAlias
{
    ALLOWED, NOT_ALLOWED
}
