// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.ctl;

/**
 * Whether a certificate on the trust list is trusted or distrusted.
 */
public enum CTLEntryStatus
{
    WHITELISTED ("Whitelisted"),
    BLACKLISTED ("Blacklisted");

    private final String name;

    private CTLEntryStatus(String name) {
        this.name = name;
    }

    /**
     * The name shown to the user.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the status with the given name (case insensitive) or null if there is none.
     */
    public static CTLEntryStatus fromName(String name)
    {
        for (CTLEntryStatus status : CTLEntryStatus.values())
        {
            if (status.name.equalsIgnoreCase(name)) {
                return status;
            }
        }

        return null;
    }
}
