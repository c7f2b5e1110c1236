// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crl;

/**
 * The limits and switches of CRL downloads. Times are in milliseconds.
 */
public interface CRLDownloadParameters
{
    /**
     * The time a whole download may take.
     */
    long getTotalTimeout();

    long getConnectTimeout();

    long getReadTimeout();

    /**
     * The largest CRL (in bytes) that is downloaded.
     */
    long getMaxBytes();

    boolean isHttpEnabled();

    boolean isLDAPEnabled();
}
