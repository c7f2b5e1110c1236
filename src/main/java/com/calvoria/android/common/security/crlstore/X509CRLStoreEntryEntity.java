/*
 * Maps one row of the CRL table: store name, issuer in canonical and friendly forms, update dates
 * and thumbprint. The CRL bytes themselves are kept outside the row through CRLNamedBlobManager.
 * The public constructor derives all column values from a CRL, and getCRL reads the bytes back
 * through a manager that must be set on the entity first, which both iterators do for each loaded
 * row. Equality and hash code use store and thumbprint, the same pair that forms the unique index.
 */
package com.calvoria.android.common.security.crlstore;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.X509CRL;
import java.util.Date;

import mitm.common.security.NoSuchProviderRuntimeException;
import mitm.common.security.crl.CRLRuntimeException;
import mitm.common.security.crl.X509CRLInspector;
import mitm.common.security.crlstore.CRLStoreException;
import mitm.common.security.crlstore.X509CRLStoreEntry;
import mitm.common.util.Check;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@DatabaseTable(tableName= X509CRLStoreEntryEntity.TABLE_NAME)
public class X509CRLStoreEntryEntity implements X509CRLStoreEntry
{
    public static final String TABLE_NAME = "CRL";
    
    public static final String ID_COLUMN = "id";
    public static final String STORE_COLUMN = "store";
    public static final String ISSUER_COLUMN = "issuer";
    public static final String ISSUER_FRIENDLY_COLUMN = "issuerFriendly";
    public static final String SUBJECT_FRIENDLY_COLUMN = "subjectFriendly";
    public static final String NEXT_UPDATE_COLUMN = "nextUpdate";
    public static final String THIS_UPDATE_COLUMN = "thisUpdate";
    public static final String THUMBPRINT_COLUMN = "thumbprint";
    public static final String CRL_COLUMN = "crl";
    
    /**
     * Shared by the store and thumbprint columns, so the pair is unique: the same CRL can be
     * stored once in each store.
     */
    public static final String THUMBPRINT_STORE_INDEX = "crl_thumbprint_store_idx";
            
    @DatabaseField(columnName = ID_COLUMN, generatedId = true)    
    private Integer id;

    @DatabaseField(columnName = STORE_COLUMN, uniqueIndexName = THUMBPRINT_STORE_INDEX)    
    private String store;

    /**
     * Indexed so rows can be looked up by canonical issuer.
     */
    @DatabaseField(columnName = ISSUER_COLUMN, index=true)    
    private String issuer;
    
    @DatabaseField(columnName = ISSUER_FRIENDLY_COLUMN)    
    private String issuerFriendly;

    @DatabaseField(columnName = NEXT_UPDATE_COLUMN)    
    private Date nextUpdate;

    @DatabaseField(columnName = THIS_UPDATE_COLUMN)    
    private Date thisUpdate;
    
    @DatabaseField(columnName = THUMBPRINT_COLUMN, index=true, uniqueIndexName = THUMBPRINT_STORE_INDEX)    
    private String thumbprint;
    
    /**
     * Has no DatabaseField annotation, so it lives only in memory and is lost when the row is
     * reloaded.
     */
    private Object tag;
    
    /*
     * Must be set to get the CRL blob (used by getCRL())
     */
    private CRLNamedBlobManager crlNamedBlobManager;
    
    /**
     * Package-private no-argument constructor for ORMLite to build rows; fields are then filled
     * from the database.
     */
    X509CRLStoreEntryEntity() {
    }

    public X509CRLStoreEntryEntity(String store, X509CRL crl) throws CRLException
    {
        Check.notNull(store, "store");
        Check.notNull(crl, "crl");
        
        try {
            X509CRLInspector inspector = new X509CRLInspector(crl);
            
            this.store = store;
            this.issuer = inspector.getIssuerCanonical();
            this.issuerFriendly = inspector.getIssuerFriendly();
            this.nextUpdate = crl.getNextUpdate();
            this.thisUpdate = crl.getThisUpdate();
            // Computed from the encoded bytes, so identical CRL bytes always give the same
            // thumbprint; it is also the blob key.
            this.thumbprint = X509CRLInspector.getThumbprint(crl.getEncoded());
        }
        catch (NoSuchAlgorithmException e) {
            // An unavailable digest algorithm becomes a checked CRLException, while a missing
            // provider becomes a runtime exception.
            throw new CRLException(e);
        }
        catch (NoSuchProviderException e) {
            throw new NoSuchProviderRuntimeException(e);
        }
    }
    
    public Integer getId() {
        return id;
    }
    
    public String getStore() {
        return store;
    }
    
    @Override
    public String getIssuer() {
        return issuer;
    }
    
    @Override
    public String getIssuerFriendly() {
        return issuerFriendly;
    }
    
    @Override
    public Date getNextUpdate() {
        return nextUpdate;
    }
    
    @Override
    public Date getThisUpdate() {
        return thisUpdate;
    }

    @Override
    public String getThumbprint() {
        return thumbprint;
    }

    /**
     * Reads and decodes the blob on every call without caching; store failures are rethrown as
     * CRLRuntimeException.
     */
    @Override
    public X509CRL getCRL()
    {
        X509CRL crl = null;
    
        try {
            Check.notNull(crlNamedBlobManager, "crlNamedBlobManager");

            crl = crlNamedBlobManager.getCRLFromNamedBlob(this);
        }
        catch (CRLStoreException e) {
            throw new CRLRuntimeException(e);
        }          

        return crl;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }
    
    @Override
    public Object getTag() 
    {
        return tag;
    }
    
    public CRLNamedBlobManager getCrlNamedBlobManager()
    {
        return crlNamedBlobManager;
    }

    public void setCrlNamedBlobManager(CRLNamedBlobManager crlNamedBlobManager)
    {
        this.crlNamedBlobManager = crlNamedBlobManager;
    }

    @Override
    public boolean equals(Object obj)
    {
        // The instanceof test also rejects null.
        if (!(obj instanceof X509CRLStoreEntryEntity)) {
            return false;
        }
        
        if (this == obj) {
            return true;
        }
        
        X509CRLStoreEntryEntity other = (X509CRLStoreEntryEntity) obj;

        EqualsBuilder builder = new EqualsBuilder();

        return builder.
                append(store, other.store).
                append(thumbprint, other.thumbprint).
                isEquals();
    }
    
    /**
     * Uses the same two fields as equals, so equal entries always share a hash code.
     */
    @Override
    public int hashCode()
    {
        HashCodeBuilder builder = new HashCodeBuilder();
        
        return builder.
                append(store).
                append(thumbprint).
                toHashCode();
    }
}
