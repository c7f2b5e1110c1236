// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crypto;

/**
 * Thrown when an Encryptor cannot encrypt or decrypt.
 */
public class EncryptorException extends Exception
{
    private static final long serialVersionUID = 1L;

    public EncryptorException(Throwable cause) {
        super(cause);
    }
}
