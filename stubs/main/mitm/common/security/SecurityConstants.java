// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security;

/**
 * Security wide switches, read from system properties.
 */
public class SecurityConstants
{
    /**
     * System property that turns the Outlook 2010 subject key identifier workaround off (false) or
     * on (true, the default).
     */
    public static final String OUTLOOK_2010_SKI_WORKAROUND_PROPERTY = "mitm.common.security.outlook2010SKIWorkaround";

    /**
     * Outlook 2010 names the recipient of a certificate without a subject key identifier by a key
     * identifier it calculates itself. With the workaround enabled, the stores match such ids too.
     */
    public static boolean isOutlook2010SKIWorkaroundEnabled() {
        return Boolean.parseBoolean(System.getProperty(OUTLOOK_2010_SKI_WORKAROUND_PROPERTY, "true"));
    }
}
