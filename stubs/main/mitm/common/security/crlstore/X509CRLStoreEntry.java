// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crlstore;

import java.security.cert.X509CRL;
import java.util.Date;

/**
 * One CRL kept in an X509CRLStoreExt, with the fields that are stored beside it.
 */
public interface X509CRLStoreEntry
{
    /**
     * The issuer in canonical form.
     */
    String getIssuer();

    String getIssuerFriendly();

    /**
     * Null when the CRL has no nextUpdate.
     */
    Date getNextUpdate();

    Date getThisUpdate();

    String getThumbprint();

    X509CRL getCRL();

    /**
     * A free object that the user interface can attach to the entry. It is not stored.
     */
    void setTag(Object tag);

    Object getTag();
}
