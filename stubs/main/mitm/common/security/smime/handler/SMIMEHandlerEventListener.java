// Stand-in for the maker's mitm.common library, which cannot be had; written from the app's calls alone.
package mitm.common.security.smime.handler;

import mitm.common.security.smime.SMIMEInspector;

/**
 * Told of every S/MIME layer that a handler meets, outer layer first.
 */
public interface SMIMEHandlerEventListener
{
    void onSMIMEHandlerEvent(SMIMEHandler smimeHandler, SMIMEInspector smimeInspector);
}
