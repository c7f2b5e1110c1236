// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.cms;

import java.math.BigInteger;

import javax.security.auth.x500.X500Principal;

import mitm.common.security.KeyIdentifier;

/**
 * Identifies the certificate of a key transport recipient: by issuer and serial number or by
 * subject key identifier. The parts that the message does not give are null.
 */
public interface KeyTransRecipientId extends KeyIdentifier
{
    X500Principal getIssuer();

    BigInteger getSerialNumber();

    byte[] getSubjectKeyIdentifier();
}
