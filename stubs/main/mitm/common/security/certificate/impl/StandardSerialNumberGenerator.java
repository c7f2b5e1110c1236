// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certificate.impl;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import mitm.common.security.SecurityFactoryFactory;
import mitm.common.security.certificate.SerialNumberGenerator;

/**
 * Random positive serial numbers of 128 bits (at most), from the SecureRandom of the security
 * factory.
 */
public class StandardSerialNumberGenerator implements SerialNumberGenerator
{
    private final SecureRandom random;

    public StandardSerialNumberGenerator()
    throws NoSuchAlgorithmException, NoSuchProviderException
    {
        this.random = SecurityFactoryFactory.getSecurityFactory().createSecureRandom();
    }

    @Override
    public synchronized BigInteger generate()
    {
        BigInteger serialNumber = new BigInteger(128, random);

        // A serial number must be positive.
        return serialNumber.signum() > 0 ? serialNumber : BigInteger.ONE;
    }
}
