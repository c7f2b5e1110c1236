/*
 * Yields the entity rows of a CRL table select, each with the blob manager attached so callers can
 * call getCRL. Rows are filtered by an optional CRLSelector.
 */
package com.calvoria.android.common.security.crlstore;

import com.j256.ormlite.stmt.SelectIterator;

import java.security.cert.CRLSelector;

import mitm.common.database.AbstractScrollableSelectIterator;
import mitm.common.util.Check;

public class X509CRLStoreEntryIterator
extends AbstractScrollableSelectIterator<X509CRLStoreEntryEntity, Integer, X509CRLStoreEntryEntity>
{
    /*
     * Optional CRLSelector which is used to filter the matching CRLs
     */
    private final CRLSelector crlSelector;

    /*
     * CRLNamedBlobManager needed to get the blob associated with a CRL
     */
    private final CRLNamedBlobManager crlNamedBlobManager;
    
    public X509CRLStoreEntryIterator(SelectIterator<X509CRLStoreEntryEntity, Integer> iterator, 
            CRLSelector crlSelector, CRLNamedBlobManager crlNamedBlobManager)
    {
        super(iterator);
        
        // The blob manager is required because each returned entity needs it for getCRL; the
        // selector may be null.
        Check.notNull(crlNamedBlobManager, "crlNamedBlobManager");

        this.crlSelector = crlSelector;
        this.crlNamedBlobManager = crlNamedBlobManager;
    }

    @Override
    protected X509CRLStoreEntryEntity parseElement(final X509CRLStoreEntryEntity crlStoreEntry) {
        // Returns the same entity, now able to load its CRL.
        crlStoreEntry.setCrlNamedBlobManager(crlNamedBlobManager);      
        return crlStoreEntry;
    }

    @Override
    protected boolean hasMatch(X509CRLStoreEntryEntity crlStoreEntryEntity) 
    {
        if (crlStoreEntryEntity == null) {
            return false;
        }
        
        if (crlSelector == null) {
            return true;
        }
        
        // With a selector, each row's CRL is loaded and parsed from its blob just to test it, and
        // a failed load surfaces as CRLRuntimeException.
        return crlStoreEntryEntity != null && crlSelector.match(crlStoreEntryEntity.getCRL());
    }
}
