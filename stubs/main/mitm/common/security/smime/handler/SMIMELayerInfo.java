// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.smime.handler;

import java.util.Collection;

import mitm.common.security.cms.RecipientInfo;
import mitm.common.security.smime.SMIMEInspector;

/**
 * One S/MIME layer of a message, as the handler reported it.
 */
public interface SMIMELayerInfo
{
    boolean isSigned();

    boolean isEncrypted();

    boolean isCompressed();

    /**
     * True if the layer is encrypted and no key in the store could decrypt it.
     */
    boolean isDecryptionKeyNotFound();

    /**
     * The name of the content encryption algorithm (its OID when the name is not known), null
     * if the layer is not encrypted.
     */
    String getEncryptionAlgorithm();

    Collection<RecipientInfo> getEncryptionRecipients();

    SMIMEInspector getSMIMEInspector();

    /**
     * Any object the caller wants to keep with the layer.
     */
    Object getTag();

    void setTag(Object tag);
}
