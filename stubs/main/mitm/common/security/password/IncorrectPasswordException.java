// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.password;

/**
 * Thrown when data cannot be decrypted with the given password.
 */
public class IncorrectPasswordException extends PasswordException
{
    private static final long serialVersionUID = 1L;

    public IncorrectPasswordException(String message) {
        super(message);
    }

    public IncorrectPasswordException(Throwable cause) {
        super(cause);
    }
}
