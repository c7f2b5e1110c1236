// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crypto.impl;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import mitm.common.security.SecurityFactoryFactory;
import mitm.common.security.crypto.RandomGenerator;

/**
 * RandomGenerator over the SecureRandom of the SecurityFactory.
 */
public class RandomGeneratorImpl implements RandomGenerator
{
    private final SecureRandom random;

    public RandomGeneratorImpl()
    throws NoSuchAlgorithmException, NoSuchProviderException
    {
        random = SecurityFactoryFactory.getSecurityFactory().createSecureRandom();
    }

    @Override
    public byte[] generateRandom(int length)
    {
        byte[] bytes = new byte[length];

        random.nextBytes(bytes);

        return bytes;
    }
}
