// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.password;

/**
 * Thrown when the user did not give the password that was asked for.
 */
public class PasswordCanceledException extends PasswordException
{
    private static final long serialVersionUID = 1L;

    public PasswordCanceledException(String message) {
        super(message);
    }
}
