// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.cms;

import java.io.IOException;
import java.math.BigInteger;

import javax.security.auth.x500.X500Principal;

import mitm.common.security.KeyIdentifier;
import mitm.common.util.Check;

import org.bouncycastle.cms.RecipientId;
import org.bouncycastle.cms.RecipientInformation;

/**
 * RecipientInfo over a BouncyCastle RecipientInformation.
 */
public class RecipientInfoImpl implements RecipientInfo
{
    private final RecipientInformation recipient;

    public RecipientInfoImpl(RecipientInformation recipient)
    {
        Check.notNull(recipient, "recipient");

        this.recipient = recipient;
    }

    @Override
    public KeyIdentifier getRecipientId()
    {
        RecipientId id = recipient.getRID();

        if (!(id instanceof org.bouncycastle.cms.KeyTransRecipientId)) {
            return null;
        }

        final org.bouncycastle.cms.KeyTransRecipientId keyTransId = (org.bouncycastle.cms.KeyTransRecipientId) id;

        return new KeyTransRecipientId()
        {
            @Override
            public X500Principal getIssuer()
            {
                try {
                    return keyTransId.getIssuer() != null ? new X500Principal(keyTransId.getIssuer().getEncoded()) : null;
                }
                catch (IOException e) {
                    throw new IllegalArgumentException("Issuer cannot be encoded", e);
                }
            }

            @Override
            public BigInteger getSerialNumber() {
                return keyTransId.getSerialNumber();
            }

            @Override
            public byte[] getSubjectKeyIdentifier() {
                return keyTransId.getSubjectKeyIdentifier();
            }
        };
    }

    @Override
    public String getKeyEncryptionAlgorithmOID() {
        return recipient.getKeyEncryptionAlgOID();
    }
}
