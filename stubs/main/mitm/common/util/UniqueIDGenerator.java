// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.util;

import mitm.common.security.crypto.RandomGenerator;

/**
 * Creates identifiers from random bytes: the hex of length random bytes.
 */
public class UniqueIDGenerator implements IDGenerator
{
    private final RandomGenerator randomGenerator;

    private final int length;

    public UniqueIDGenerator(RandomGenerator randomGenerator, int length)
    {
        Check.notNull(randomGenerator, "randomGenerator");

        this.randomGenerator = randomGenerator;
        this.length = length;
    }

    @Override
    public String createID() {
        return HexUtils.hexEncode(randomGenerator.generateRandom(length));
    }
}
