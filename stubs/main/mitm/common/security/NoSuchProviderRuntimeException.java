// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security;

import java.security.NoSuchProviderException;

/**
 * Unchecked wrapper of a NoSuchProviderException, for places that cannot declare it.
 */
public class NoSuchProviderRuntimeException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public NoSuchProviderRuntimeException(NoSuchProviderException cause) {
        super(cause);
    }
}
