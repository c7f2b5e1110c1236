// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.crypto;

/**
 * Generates random bytes.
 */
public interface RandomGenerator
{
    byte[] generateRandom(int length);
}
