// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.password;

import java.security.GeneralSecurityException;

/**
 * Password based encryption of byte arrays.
 */
public interface PBEncryption
{
    byte[] encrypt(byte[] data, char[] password)
    throws GeneralSecurityException;

    /**
     * Throws IncorrectPasswordException if the data was encrypted with another password.
     */
    byte[] decrypt(byte[] encrypted, char[] password)
    throws GeneralSecurityException, IncorrectPasswordException;
}
