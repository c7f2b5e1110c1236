// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certificate;

import java.math.BigInteger;

/**
 * Gives the serial numbers of new certificates.
 */
public interface SerialNumberGenerator
{
    /**
     * Returns a new positive serial number.
     */
    BigInteger generate();
}
