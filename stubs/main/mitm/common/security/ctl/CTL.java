// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.ctl;

import java.util.List;

/**
 * A certificate trust list: certificates (by thumbprint) that are explicitly trusted or distrusted.
 */
public interface CTL
{
    /**
     * Creates a new entry for the thumbprint. The entry is stored only by addEntry.
     */
    CTLEntry createEntry(String thumbprint)
    throws CTLException;

    void addEntry(CTLEntry entry)
    throws CTLException;

    /**
     * Returns the entry with the thumbprint or null if there is none.
     */
    CTLEntry getEntry(String thumbprint)
    throws CTLException;

    /**
     * Returns the entries, paged by firstResult and maxResults when they are not null.
     */
    List<? extends CTLEntry> getEntries(Integer firstResult, Integer maxResults)
    throws CTLException;

    void deleteEntry(CTLEntry entry)
    throws CTLException;
}
