// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certstore;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

/**
 * One certificate kept in an X509CertStoreExt, with the fields that are stored beside it.
 */
public interface X509CertStoreEntry
{
    X509Certificate getCertificate();

    /**
     * The email addresses of the certificate (canonical). Never null.
     */
    Set<String> getEmail();

    Date getNotBefore();

    Date getNotAfter();

    String getIssuerFriendly();

    /**
     * The serial number, hex encoded.
     */
    String getSerial();

    /**
     * The subject key identifier, hex encoded (null if there is none).
     */
    String getSubjectKeyIdentifier();

    String getSubjectFriendly();

    String getThumbprint();

    /**
     * The alias of the private key that belongs to the certificate, null if there is none.
     */
    void setKeyAlias(String keyAlias);

    String getKeyAlias();

    /**
     * A free object that the user interface can attach to the entry. It is not stored.
     */
    void setTag(Object tag);

    Object getTag();
}
