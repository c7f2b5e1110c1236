// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.digest;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import mitm.common.security.SecurityFactoryFactory;
import mitm.common.util.Check;

/**
 * Calculates message digests with the provider of the SecurityFactory.
 */
public class Digests
{
    public static byte[] digest(byte[] data, Digest digest)
    throws NoSuchAlgorithmException, NoSuchProviderException
    {
        Check.notNull(data, "data");
        Check.notNull(digest, "digest");

        return SecurityFactoryFactory.getSecurityFactory().createMessageDigest(digest.getAlgorithm()).digest(data);
    }
}
