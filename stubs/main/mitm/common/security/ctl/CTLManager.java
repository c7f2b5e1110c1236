// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.ctl;

/**
 * Gives access to the certificate trust lists, by name.
 */
public interface CTLManager
{
    /**
     * Returns the CTL with the name. A CTL without entries exists as well.
     */
    CTL getCTL(String name)
    throws CTLException;
}
