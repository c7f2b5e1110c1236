// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crypto;

/**
 * Encrypts and decrypts with a key that the Encryptor holds.
 */
public interface Encryptor
{
    byte[] encrypt(byte[] data)
    throws EncryptorException;

    byte[] decrypt(byte[] encrypted)
    throws EncryptorException;

    /**
     * Encrypts and returns the result base64 encoded.
     */
    String encryptBase64(byte[] data)
    throws EncryptorException;

    /**
     * Decrypts the base64 encoded encrypted data.
     */
    byte[] decryptBase64(String encrypted)
    throws EncryptorException;
}
