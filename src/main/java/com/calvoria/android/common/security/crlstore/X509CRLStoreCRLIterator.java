/*
 * Turns rows of the CRL table into X509CRL objects while a database select is scrolled. Each CRL
 * is loaded from its blob, and those an optional selector rejects are dropped.
 */
package com.calvoria.android.common.security.crlstore;

import com.j256.ormlite.stmt.SelectIterator;

import java.security.cert.CRLSelector;
import java.security.cert.X509CRL;

import mitm.common.database.AbstractScrollableSelectIterator;
import mitm.common.util.Check;

public class X509CRLStoreCRLIterator 
extends AbstractScrollableSelectIterator<X509CRLStoreEntryEntity, Integer, X509CRL>
{
	/*
	 * Optional CRLSelector which is used to filter the matching CRLs
	 */
	private final CRLSelector crlSelector;
	
	/*
	 * The CRL Named blob manager needed to get the CRL blob.
	 */
	private final CRLNamedBlobManager crlNamedBlobManager;
	
    public X509CRLStoreCRLIterator(SelectIterator<X509CRLStoreEntryEntity, Integer> iterator, 
    		CRLSelector crlSelector, CRLNamedBlobManager crlNamedBlobManager)
    {
        super(iterator);
        
        // The blob manager is required because every element is read from it; the selector may be
        // null.
        Check.notNull(crlNamedBlobManager, "crlNamedBlobManager");
        
        this.crlSelector = crlSelector;
        this.crlNamedBlobManager = crlNamedBlobManager;
    }

	@Override
	protected X509CRL parseElement(X509CRLStoreEntryEntity crlStoreEntity) {
		// Rows loaded from the database carry no blob manager, so it is attached before getCRL
		// reads the blob.
		crlStoreEntity.setCrlNamedBlobManager(crlNamedBlobManager);
		return crlStoreEntity.getCRL();
	}

	@Override
	protected boolean hasMatch(X509CRL crl) 
	{
        // A null CRL never matches; without a selector every other CRL does.
        if (crl == null) {
        	return false;
        }

		if (crlSelector == null) {
			return true;
		}
		
        return crl != null && crlSelector.match(crl);
	}
}
