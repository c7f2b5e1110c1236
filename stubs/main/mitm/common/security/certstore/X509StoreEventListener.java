// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.certstore;

/**
 * Told when the content of a store changed.
 */
public interface X509StoreEventListener
{
    void onChange();
}
