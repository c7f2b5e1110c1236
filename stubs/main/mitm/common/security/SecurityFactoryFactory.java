// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives the SecurityFactory of the library: one BouncyCastle backed factory, created on first use.
 */
public class SecurityFactoryFactory
{
    private final static Logger logger = LoggerFactory.getLogger(SecurityFactoryFactory.class);

    private static SecurityFactory securityFactory;

    /**
     * Installs the BouncyCastle provider (at the end of the list) if it is not installed yet.
     */
    public static synchronized SecurityFactory getSecurityFactory()
    {
        if (securityFactory == null)
        {
            try {
                if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null)
                {
                    logger.info("Adding the BouncyCastle provider.");

                    Security.addProvider(new BouncyCastleProvider());
                }
            }
            catch (SecurityException e) {
                throw new SecurityFactoryFactoryException(e);
            }

            securityFactory = new DefaultSecurityFactory(BouncyCastleProvider.PROVIDER_NAME,
                    BouncyCastleProvider.PROVIDER_NAME);
        }

        return securityFactory;
    }
}
