// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security;

/**
 * What KeyAndCertStore.sync brings in line.
 */
public enum SyncMode
{
    /**
     * Both ways: keys without a stored certificate and stored key aliases without a key.
     */
    ALL
}
