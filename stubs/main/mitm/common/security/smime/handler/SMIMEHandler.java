// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.smime.handler;

/**
 * The state of an S/MIME handler, as seen by its listener while a layer is reported.
 */
public interface SMIMEHandler
{
    /**
     * True if the layer being reported is encrypted for keys of which none is in the key store.
     */
    boolean isDecryptionKeyNotFound();
}
