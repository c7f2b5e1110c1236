// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.password;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import mitm.common.security.SecurityFactory;
import mitm.common.security.SecurityFactoryFactory;
import mitm.common.util.Check;

import org.apache.commons.lang.ArrayUtils;

/**
 * PBEncryption with a PBE cipher of the SecurityFactory's provider (for example
 * PBEWITHSHA256AND128BITAES-CBC-BC). The result is the random salt followed by the encrypted
 * SHA-256 digest of the data and the data. The digest tells a wrong password apart.
 */
public class PBEncryptionImpl implements PBEncryption
{
    private static final String CHECK_DIGEST = "SHA-256";

    private final int iterationCount;
    private final int saltLength;
    private final String algorithm;

    private final SecurityFactory securityFactory;

    /**
     * Throws if the provider does not know the algorithm.
     */
    public PBEncryptionImpl(int iterationCount, int saltLength, String algorithm)
    throws NoSuchAlgorithmException, NoSuchProviderException
    {
        Check.notNull(algorithm, "algorithm");

        if (iterationCount < 1 || saltLength < 1) {
            throw new IllegalArgumentException("iterationCount and saltLength must be positive.");
        }

        this.iterationCount = iterationCount;
        this.saltLength = saltLength;
        this.algorithm = algorithm;

        securityFactory = SecurityFactoryFactory.getSecurityFactory();

        securityFactory.createSecretKeyFactory(algorithm);
    }

    private Cipher createCipher(int mode, char[] password, byte[] salt)
    throws GeneralSecurityException
    {
        SecretKey key = securityFactory.createSecretKeyFactory(algorithm).generateSecret(
                new PBEKeySpec(password));

        Cipher cipher = securityFactory.createCipher(algorithm);

        cipher.init(mode, key, new PBEParameterSpec(salt, iterationCount));

        return cipher;
    }

    private byte[] checkDigest(byte[] data)
    throws GeneralSecurityException
    {
        return securityFactory.createMessageDigest(CHECK_DIGEST).digest(data);
    }

    @Override
    public byte[] encrypt(byte[] data, char[] password)
    throws GeneralSecurityException
    {
        Check.notNull(data, "data");
        Check.notNull(password, "password");

        byte[] salt = new byte[saltLength];

        securityFactory.createSecureRandom().nextBytes(salt);

        byte[] encrypted = createCipher(Cipher.ENCRYPT_MODE, password, salt).doFinal(
                ArrayUtils.addAll(checkDigest(data), data));

        return ArrayUtils.addAll(salt, encrypted);
    }

    @Override
    public byte[] decrypt(byte[] encrypted, char[] password)
    throws GeneralSecurityException, IncorrectPasswordException
    {
        Check.notNull(encrypted, "encrypted");
        Check.notNull(password, "password");

        if (encrypted.length <= saltLength) {
            throw new GeneralSecurityException("The encrypted data is too short.");
        }

        byte[] salt = ArrayUtils.subarray(encrypted, 0, saltLength);

        byte[] decrypted;

        try {
            decrypted = createCipher(Cipher.DECRYPT_MODE, password, salt).doFinal(encrypted, saltLength,
                    encrypted.length - saltLength);
        }
        catch (BadPaddingException e) {
            throw new IncorrectPasswordException(e);
        }

        int digestLength = securityFactory.createMessageDigest(CHECK_DIGEST).getDigestLength();

        byte[] digest = ArrayUtils.subarray(decrypted, 0, digestLength);
        byte[] data = ArrayUtils.subarray(decrypted, digestLength, decrypted.length);

        if (decrypted.length < digestLength || !MessageDigest.isEqual(digest, checkDigest(data))) {
            throw new IncorrectPasswordException("The password is not correct.");
        }

        return data;
    }
}
