// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.digest;

/**
 * The message digest algorithms. The constant name is the name stored in settings.
 */
public enum Digest
{
    MD5       ("MD5"),
    SHA1      ("SHA-1"),
    SHA224    ("SHA-224"),
    SHA256    ("SHA-256"),
    SHA384    ("SHA-384"),
    SHA512    ("SHA-512"),
    RIPEMD128 ("RIPEMD128"),
    RIPEMD160 ("RIPEMD160"),
    RIPEMD256 ("RIPEMD256");

    private final String algorithm;

    private Digest(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * The algorithm name to ask the JCE for, for example "SHA-256".
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Returns the digest with the given name or JCE algorithm name (case insensitive), null if
     * there is none.
     */
    public static Digest fromName(String name)
    {
        for (Digest digest : Digest.values())
        {
            if (digest.name().equalsIgnoreCase(name) || digest.algorithm.equalsIgnoreCase(name)) {
                return digest;
            }
        }

        return null;
    }
}
