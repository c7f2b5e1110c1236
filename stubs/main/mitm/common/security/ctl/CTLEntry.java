// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.ctl;

/**
 * One certificate on a certificate trust list, named by its thumbprint.
 */
public interface CTLEntry
{
    String getThumbprint();

    CTLEntryStatus getStatus();

    void setStatus(CTLEntryStatus status);

    /**
     * True if the certificate is trusted even when it has expired.
     */
    boolean isAllowExpired();

    void setAllowExpired(boolean allowExpired);
}
