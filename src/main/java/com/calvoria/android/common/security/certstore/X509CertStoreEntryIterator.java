package com.calvoria.android.common.security.certstore;

import com.j256.ormlite.stmt.SelectIterator;

import java.security.cert.CertSelector;
import java.security.cert.X509Certificate;

import mitm.common.database.AbstractScrollableSelectIterator;
import mitm.common.security.SecurityConstants;
import mitm.common.security.certificate.X509CertificateMicrosoftSKI;

/*
 * A ScrollableIterator which iterates over one or more selected certificate entries
 * 
 */
public class X509CertStoreEntryIterator 
    extends AbstractScrollableSelectIterator<X509CertStoreEntryEntity, Integer, X509CertStoreEntryEntity>
{
    /**
     * May be null; every non-null entry then matches without its certificate being decoded.
     */
    private final CertSelector certSelector;
    
    public X509CertStoreEntryIterator(SelectIterator<X509CertStoreEntryEntity, Integer> childIterator, 
            CertSelector certSelector)
    {
        super(childIterator);
        
        this.certSelector = certSelector;
    }

    @Override
    protected boolean hasMatch(X509CertStoreEntryEntity transferObject) 
    {
        if (transferObject == null) {
            return false;
        }

        if (certSelector == null) {
            return true;
        }

        // Decoded only when a selector is set. Stored bytes that do not parse throw
        // CertificateRuntimeException here.
        X509Certificate certificate = transferObject.getCertificate();

        // The wrapper is a local copy used only for matching; the entry itself is left unchanged.
        if (SecurityConstants.isOutlook2010SKIWorkaroundEnabled() && certificate != null) {
            certificate = new X509CertificateMicrosoftSKI(certificate);
        }

        /*
         * Note: a value of null could be returned in case the Microsoft SKI extension could not be calculated (e.g. 
         * certificate does not contain RSA key fot example). 
         */
        return certificate != null && certSelector.match(certificate);
    }
}
