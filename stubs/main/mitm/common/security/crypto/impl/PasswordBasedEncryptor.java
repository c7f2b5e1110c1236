// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crypto.impl;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import mitm.common.security.crypto.Encryptor;
import mitm.common.security.crypto.EncryptorException;
import mitm.common.security.password.IncorrectPasswordException;
import mitm.common.security.password.PBEncryption;
import mitm.common.security.password.PBEncryptionImpl;
import mitm.common.util.Check;

import org.apache.commons.codec.binary.Base64;

/**
 * Encryptor with a fixed password, by PBEncryptionImpl (see there for the arguments).
 */
public class PasswordBasedEncryptor implements Encryptor
{
    private final char[] password;
    private final PBEncryption pbEncryption;

    public PasswordBasedEncryptor(String password, int iterationCount, int saltLength, String algorithm)
    throws NoSuchAlgorithmException, NoSuchProviderException
    {
        Check.notNull(password, "password");

        this.password = password.toCharArray();
        this.pbEncryption = new PBEncryptionImpl(iterationCount, saltLength, algorithm);
    }

    @Override
    public byte[] encrypt(byte[] data)
    throws EncryptorException
    {
        try {
            return pbEncryption.encrypt(data, password);
        }
        catch (GeneralSecurityException e) {
            throw new EncryptorException(e);
        }
    }

    @Override
    public byte[] decrypt(byte[] encrypted)
    throws EncryptorException
    {
        try {
            return pbEncryption.decrypt(encrypted, password);
        }
        catch (GeneralSecurityException | IncorrectPasswordException e) {
            throw new EncryptorException(e);
        }
    }

    @Override
    public String encryptBase64(byte[] data)
    throws EncryptorException
    {
        return new String(Base64.encodeBase64(encrypt(data)), StandardCharsets.US_ASCII);
    }

    @Override
    public byte[] decryptBase64(String encrypted)
    throws EncryptorException
    {
        Check.notNull(encrypted, "encrypted");

        return decrypt(Base64.decodeBase64(encrypted.getBytes(StandardCharsets.US_ASCII)));
    }
}
