// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.password;

/**
 * Gives a password when one is needed, for example by asking the user.
 */
public interface PasswordProvider
{
    char[] getPassword()
    throws PasswordException;
}
