// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.smime;

import org.apache.commons.lang.StringUtils;

/**
 * The signature algorithms for S/MIME signing. The name of each constant is also its JCA
 * signature algorithm name.
 */
public enum SMIMESigningAlgorithm
{
    MD5WITHRSA, SHA1WITHRSA, SHA224WITHRSA, SHA256WITHRSA, SHA384WITHRSA, SHA512WITHRSA,
    RIPEMD128WITHRSA, RIPEMD160WITHRSA, RIPEMD256WITHRSA;

    /**
     * The name under which the algorithm is stored (and which fromName accepts).
     */
    public String getName() {
        return name();
    }

    /**
     * Returns the algorithm with the given name (case insensitive), null if there is none.
     */
    public static SMIMESigningAlgorithm fromName(String name)
    {
        for (SMIMESigningAlgorithm algorithm : values())
        {
            if (StringUtils.equalsIgnoreCase(algorithm.getName(), StringUtils.trim(name))) {
                return algorithm;
            }
        }

        return null;
    }
}
