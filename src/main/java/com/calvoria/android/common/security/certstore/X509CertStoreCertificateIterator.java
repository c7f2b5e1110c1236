package com.calvoria.android.common.security.certstore;

import com.j256.ormlite.stmt.SelectIterator;

import java.security.cert.CertSelector;
import java.security.cert.X509Certificate;

import mitm.common.database.AbstractScrollableSelectIterator;
import mitm.common.security.SecurityConstants;
import mitm.common.security.certificate.X509CertificateMicrosoftSKI;

/*
 * A ScrollableIterator which iterates over one or more selected certificate entries
 * but only returns a selected number of X509Certificates.
 * 
 */
public class X509CertStoreCertificateIterator 
    extends AbstractScrollableSelectIterator<X509CertStoreEntryEntity, Integer, X509Certificate>
{
    /**
     * May be null, in which case every decodable certificate matches.
     */
    private final CertSelector certSelector;
    
    public X509CertStoreCertificateIterator(SelectIterator<X509CertStoreEntryEntity, Integer> childIterator, 
            CertSelector certSelector)
    {
        super(childIterator);
        
        this.certSelector = certSelector;
    }

    /* Convert data object to a transferable object
     * 
     */
    @Override
    protected X509Certificate parseElement(X509CertStoreEntryEntity element) 
    {
        // Decodes the stored bytes for every element. A row that does not parse throws
        // CertificateRuntimeException out of the iteration instead of being skipped.
        return element.getCertificate();
    }

    @Override
    protected boolean hasMatch(X509Certificate transferObject) 
    {
        if (transferObject == null) {
            return false;
        }
            
        if (certSelector == null) {
            return true;
        }

        // The reassignment is local to this method, so the SKI wrapper is used only for matching
        // against the selector.
        if (SecurityConstants.isOutlook2010SKIWorkaroundEnabled() && transferObject != null) {
            transferObject = new X509CertificateMicrosoftSKI(transferObject);
        }

        /*
         * Note: a value of null could be returned in case the Microsoft SKI extension could not be calculated (e.g. 
         * certificate does not contain RSA key fot example). 
         */
        return transferObject != null && certSelector.match(transferObject);
    }
}
