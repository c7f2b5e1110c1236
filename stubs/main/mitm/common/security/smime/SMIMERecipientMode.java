// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.smime;

import org.apache.commons.lang.StringUtils;

/**
 * How a recipient's certificate is identified in the enveloped data: by issuer and serial number,
 * by subject key identifier (issuer and serial number when the certificate has none), or with one
 * recipient info of each kind.
 */
public enum SMIMERecipientMode
{
    ISSUER_SERIAL, SUBJECT_KEY_ID_IF_AVAILABLE, BOTH;

    public String getName() {
        return name();
    }

    /**
     * Returns the mode with the given name (case insensitive), null if there is none.
     */
    public static SMIMERecipientMode fromName(String name)
    {
        for (SMIMERecipientMode mode : values())
        {
            if (StringUtils.equalsIgnoreCase(mode.getName(), StringUtils.trim(name))) {
                return mode;
            }
        }

        return null;
    }
}
