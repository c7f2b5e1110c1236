// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.password;

import java.security.SecureRandom;

/**
 * Generates passwords of ASCII letters and digits with a SecureRandom.
 */
public class PasswordGeneratorImpl implements PasswordGenerator
{
    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final SecureRandom random = new SecureRandom();

    @Override
    public String generatePassword(int length)
    {
        if (length < 0) {
            throw new IllegalArgumentException("length must not be negative.");
        }

        StringBuilder password = new StringBuilder(length);

        for (int i = 0; i < length; i++) {
            password.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
        }

        return password.toString();
    }
}
