/*
 * Keeps the encoded bytes of each stored CRL in a named blob manager, under the fixed store name
 * crlStore and keyed by the entry's thumbprint. Entries that hold only CRL metadata use these
 * methods to save, reload and delete the CRL itself. Each method wraps the checked exceptions it
 * meets in CRLStoreException.
 */
package com.calvoria.android.common.security.crlstore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

import mitm.common.properties.NamedBlob;
import mitm.common.properties.NamedBlobException;
import mitm.common.properties.NamedBlobManager;
import mitm.common.security.SecurityFactoryFactory;
import mitm.common.security.SecurityFactoryFactoryException;
import mitm.common.security.crlstore.CRLStoreException;
import mitm.common.util.Check;

import org.apache.commons.io.IOUtils;

class CRLNamedBlobManager
{
    /*
     * The named blob manager used to store the CRL's externally
     */
    private final NamedBlobManager namedBlobManager;

    /*
     * Name of the store used to store external CRL's in the named blob manager.
     */
    private static final String STORE = "crlStore";
    
    CRLNamedBlobManager(NamedBlobManager namedBlobManager)
    {
        Check.notNull(namedBlobManager, "namedBlobManager");
        
        this.namedBlobManager = namedBlobManager;
    }
    
    /**
     * Creates a blob keyed by the entry's thumbprint, fills it with the CRL's encoded bytes and
     * then commits it with update; the entry must already have its thumbprint set.
     */
    void storeCRLAsNamedBlob(X509CRL crl, X509CRLStoreEntryEntity crlStoreEntry) 
    throws CRLStoreException
    {
        try {
            NamedBlob namedBlob = namedBlobManager.create(STORE, crlStoreEntry.getThumbprint());
            
            namedBlob.store(new ByteArrayInputStream(crl.getEncoded()));
            
            /*
             * Commit it 
             */
            namedBlobManager.update(namedBlob);
        } 
        catch (IOException e) {
            throw new CRLStoreException(e);
        } 
        catch (NamedBlobException e) {
            throw new CRLStoreException(e);
        } 
        catch (CRLException e) {
            throw new CRLStoreException(e);
        }
    }
    
    /**
     * Loads the blob for the entry's thumbprint and decodes it as an X.509 CRL with a factory from
     * the security factory. A missing blob throws IllegalStateException, which is not wrapped like
     * the other failures.
     */
    X509CRL getCRLFromNamedBlob(X509CRLStoreEntryEntity crlStoreEntry) 
    throws CRLStoreException
    {
        try {
            NamedBlob namedBlob = namedBlobManager.get(STORE, crlStoreEntry.getThumbprint());
            
            if (namedBlob == null) {
                throw new IllegalStateException("blob is null");
            }
            
            CertificateFactory certFactory = SecurityFactoryFactory.getSecurityFactory().
                    createCertificateFactory("X.509");
            
            InputStream input = namedBlob.getInputStream();
            
            try {
                return (X509CRL) certFactory.generateCRL(input);
            }
            finally {
                // The blob stream is closed whether decoding succeeds or throws.
                IOUtils.closeQuietly(input);
            }
        } 
        catch (CertificateException e) {
            throw new CRLStoreException(e);
        } 
        catch (SecurityFactoryFactoryException e) {
            throw new CRLStoreException(e);
        } 
        catch (CRLException e) {
            throw new CRLStoreException(e);
        } 
        catch (NoSuchProviderException e) {
            throw new CRLStoreException(e);
        } 
        catch (NamedBlobException e) {
            throw new CRLStoreException(e);
        } 
        catch (IOException e) {
            throw new CRLStoreException(e);
        }
    }

    /**
     * Removes the blob stored under the entry's thumbprint in the crlStore store.
     */
    void deleteNamedBlob(X509CRLStoreEntryEntity crlStoreEntry)
    throws CRLStoreException
    {
        try {
            namedBlobManager.delete(STORE, crlStoreEntry.getThumbprint());
        } 
        catch (NamedBlobException e) {
            throw new CRLStoreException(e);
        }
    }
}
