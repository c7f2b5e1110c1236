// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.cms;

import mitm.common.security.KeyIdentifier;

/**
 * One recipient of CMS enveloped data.
 */
public interface RecipientInfo
{
    /**
     * Identifies the key the content encryption key was encrypted for. A KeyTransRecipientId for
     * key transport recipients, null for other kinds of recipient.
     */
    KeyIdentifier getRecipientId();

    /**
     * The OID of the algorithm that encrypted the content encryption key.
     */
    String getKeyEncryptionAlgorithmOID();
}
