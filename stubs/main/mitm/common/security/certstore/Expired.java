// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certstore;

/**
 * Whether a store query may return certificates that are not valid at this moment.
 */
public enum Expired
{
    ALLOWED, NOT_ALLOWED
}
