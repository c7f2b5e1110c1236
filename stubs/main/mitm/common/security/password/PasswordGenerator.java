// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.password;

/**
 * Generates random passwords.
 */
public interface PasswordGenerator
{
    /**
     * Returns a random password of length characters.
     */
    String generatePassword(int length);
}
