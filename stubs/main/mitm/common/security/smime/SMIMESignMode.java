// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.smime;

import org.apache.commons.lang.StringUtils;

/**
 * CLEAR makes a multipart/signed message that readers without S/MIME can still show; OPAQUE wraps
 * the content in an application/pkcs7-mime signed-data part.
 */
public enum SMIMESignMode
{
    CLEAR, OPAQUE;

    public String getName() {
        return name();
    }

    /**
     * Returns the mode with the given name (case insensitive), null if there is none.
     */
    public static SMIMESignMode fromName(String name)
    {
        for (SMIMESignMode mode : values())
        {
            if (StringUtils.equalsIgnoreCase(mode.getName(), StringUtils.trim(name))) {
                return mode;
            }
        }

        return null;
    }
}
