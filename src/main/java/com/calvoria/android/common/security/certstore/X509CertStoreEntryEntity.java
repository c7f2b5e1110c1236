/*
 * Stores one X.509 certificate in a named store as an ORMLite row. The constructor copies the
 * dates, canonical and friendly names, hex serial, subject key identifier and thumbprint into
 * columns, many of them indexed, and keeps the encoded certificate. Queries can therefore filter
 * rows without parsing any certificate. getCertificate parses the stored bytes again on every
 * call, and getEmail derives addresses from that parse once and then caches them. The store and
 * thumbprint pair is unique in the table and also defines equals and hashCode, so a certificate
 * can appear at most once per store.
 */
package com.calvoria.android.common.security.certstore;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import mitm.common.mail.EmailAddressUtils;
import mitm.common.security.NoSuchProviderRuntimeException;
import mitm.common.security.SecurityConstants;
import mitm.common.security.SecurityFactoryFactory;
import mitm.common.security.SecurityFactoryFactoryException;
import mitm.common.security.certificate.CertificateRuntimeException;
import mitm.common.security.certificate.X509CertificateInspector;
import mitm.common.security.certstore.X509CertStoreEntry;
import mitm.common.util.Check;
import mitm.common.util.HexUtils;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@DatabaseTable(tableName = X509CertStoreEntryEntity.TABLE_NAME)
public class X509CertStoreEntryEntity implements X509CertStoreEntry
{
    public final static String TABLE_NAME = "certificate";

    /**
     * Both the store and thumbprint fields name this index, which makes it one composite unique
     * index rather than two separate ones.
     */
    public final static String THUMBPRINT_STORE_INDEX = "certificate_thumbprint_store_idx";

    public final static String ID_COLUMN = "id";
    public final static String STORE_COLUMN = "store";
    public final static String NOT_BEFORE_COLUMN = "notBefore";
    public final static String NOT_AFTER_COLUMN = "notAfter";
    public final static String ISSUER_COLUMN = "issuer";
    public final static String ISSUER_FRIENDLY_COLUMN = "issuerFriendly";
    public final static String SERIAL_COLUMN = "serial";
    public final static String SUBJECT_KEY_IDENTIFIER_COLUMN = "subjectKeyIdentifier";
    public final static String SUBJECT_COLUMN = "subject";
    public final static String SUBJECT_FRIENDLY_COLUMN = "subjectFriendly";
    public final static String CERTIFICATE_COLUMN = "certificate";
    public final static String THUMBPRINT_COLUMN = "thumbprint";
    public final static String KEY_ALIAS_COLUMN = "keyalias";

    private final static Logger logger = LoggerFactory.getLogger(X509CertStoreEntryEntity.class);

    @DatabaseField(generatedId = true, columnName = ID_COLUMN) 
    private Integer id;

    @DatabaseField(uniqueIndexName = THUMBPRINT_STORE_INDEX, columnName = STORE_COLUMN) 
    private String store;
    
    @DatabaseField(columnName = NOT_BEFORE_COLUMN) 
    private Date notBefore;

    @DatabaseField(columnName = NOT_AFTER_COLUMN) 
    private Date notAfter;

    @DatabaseField(index = true, columnName = ISSUER_COLUMN) 
    private String issuer;

    @DatabaseField(columnName = ISSUER_FRIENDLY_COLUMN) 
    private String issuerFriendly;

    @DatabaseField(index = true, columnName = SERIAL_COLUMN) 
    private String serial;
    
    @DatabaseField(index = true, columnName = SUBJECT_KEY_IDENTIFIER_COLUMN) 
    private String subjectKeyIdentifier;

    @DatabaseField(index = true, columnName = SUBJECT_COLUMN) 
    private String subject;

    @DatabaseField(columnName = SUBJECT_FRIENDLY_COLUMN) 
    private String subjectFriendly;

    /**
     * This holds the bytes from getEncoded and is the only source that getCertificate and getEmail
     * parse.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY, columnName = CERTIFICATE_COLUMN) 
    private byte[] encodedCertificate;

    @DatabaseField(index = true, uniqueIndexName = THUMBPRINT_STORE_INDEX, columnName = THUMBPRINT_COLUMN) 
    private String thumbprint;
    
    // Lazily read from the certificate, not stored in the database
    private Set<String> emails;

    @DatabaseField(columnName = KEY_ALIAS_COLUMN) 
    private String keyAlias;

    /**
     * The tag has no DatabaseField annotation, so it is never persisted and is null on any entity
     * read back from the database.
     */
    private Object tag;

    /**
     * ORMLite uses this no-argument constructor to fill fields from a row.
     */
    X509CertStoreEntryEntity()
    {
    }
    
    /**
     * All columns are derived here from the certificate, so a later change to a column would not
     * match the stored encoding.
     */
    public X509CertStoreEntryEntity(String store, X509Certificate certificate) 
            throws CertificateException, IOException
    {
        Check.notNull(store, "store");
        Check.notNull(certificate, "certificate");
        
        try {
            X509CertificateInspector certInspector = new X509CertificateInspector(certificate);
        
            this.store = store;
            
            this.notBefore = certificate.getNotBefore();
            this.notAfter = certificate.getNotAfter();
            this.issuer = certInspector.getIssuerCanonical();
            this.issuerFriendly = certInspector.getIssuerFriendly();
            this.serial = certInspector.getSerialNumberHex();
            this.subjectKeyIdentifier = getSubjectKeyIdentifierHex(certInspector);
            this.subject = certInspector.getSubjectCanonical();
            this.subjectFriendly = certInspector.getSubjectFriendly();
            this.encodedCertificate = certificate.getEncoded();
            this.thumbprint = certInspector.getThumbprint();
        }
        catch (NoSuchProviderException e) {
            throw new CertificateException(e);
        }    
        catch (NoSuchAlgorithmException e) {
            throw new CertificateException(e);
        }    
    }

    private String getSubjectKeyIdentifierHex(X509CertificateInspector certInspector)
            throws IOException 
    {
        String skiHex = certInspector.getSubjectKeyIdentifierHex();
        
        // When the certificate has no SKI extension and isOutlook2010SKIWorkaroundEnabled() is
        // true, a computed identifier is hex-encoded and stored instead. Otherwise null is stored.
        if (skiHex == null && SecurityConstants.isOutlook2010SKIWorkaroundEnabled()) {
            skiHex = HexUtils.hexEncode(certInspector.calculateSubjectKeyIdentifierMicrosoft());
        }
        
        return skiHex;
    }

    /**
     * The id is null until ORMLite has inserted the row.
     */
    public Integer getId() {
        return id;
    }

    public String getStore() {
        return store;
    }

    @Override
    public X509Certificate getCertificate()
    {
        try {
            // Each call builds a new certificate object from encodedCertificate. Callers that need
            // it repeatedly should keep the result.
            Certificate certificate = SecurityFactoryFactory.getSecurityFactory().createCertificateFactory("X.509").
                    generateCertificate(new ByteArrayInputStream(encodedCertificate));
            
            if (!(certificate instanceof X509Certificate)) {
                // This is thrown inside the try, so the catch below wraps it. As a result, callers
                // only ever receive unchecked exceptions from this method.
                throw new CertificateException("Certificate is-not-a X509Certificate");
            }
            
            return (X509Certificate) certificate;
        }
        catch (NoSuchProviderException e) {
            throw new NoSuchProviderRuntimeException(e);
        }
        catch (SecurityFactoryFactoryException e) {
            throw new CertificateRuntimeException(e);
        }
        catch (CertificateException e) {
            throw new CertificateRuntimeException(e);
        }
    }

    @Override
    public Set<String> getEmail()
    {
        // emails is null only until the first call that completes. After that the cached set is
        // returned without parsing again.
        if (emails == null) {
            /* we currently get the emails by decoding the stored certificate. This might be a bit slow.
             */
            try {
                // A runtime exception from getCertificate is not caught here. It propagates and
                // leaves emails null, so the next call tries again.
                emails = EmailAddressUtils.canonicalizeAndValidate(new X509CertificateInspector(getCertificate()).getEmail(), true);
            } 
            catch (CertificateParsingException e) {
                logger.error("Error getting email.", e);
            } 
            catch (IOException e) {
                logger.error("Error getting email.", e);
            }

            // After a parse or I/O error, or a null result, an empty set is cached. Callers
            // therefore never receive null, and the failure is not retried.
            if (emails == null) {
                emails = Collections.emptySet();
            }
        }
        
        return emails;
    }

    @Override
    public Date getNotBefore() {
        return notBefore;
    }

    @Override
    public Date getNotAfter() {
        return notAfter;
    }

    public String getIssuer() {
        return issuer;
    }

    @Override
    public String getIssuerFriendly() {
        return issuerFriendly;
    }

    @Override
    public String getSerial() {
        return serial;
    }

    @Override
    public String getSubjectKeyIdentifier() {
        return subjectKeyIdentifier;
    }
    
    public String getSubject() {
        return subject;
    }

    @Override
    public String getSubjectFriendly() {
        return subjectFriendly;
    }

    @Override
    public String getThumbprint() {
        return thumbprint;
    }

    @Override
    public void setKeyAlias(String keyAlias) {
        this.keyAlias = keyAlias;
    }

    @Override
    public String getKeyAlias() {
        return keyAlias;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public boolean equals(Object o)
    {
        // Null and other types fail this instanceof test, so they return false before any field is
        // read.
        if (!(o instanceof X509CertStoreEntryEntity)) return false;
        if (this == o) return true;
        
        X509CertStoreEntryEntity rhs = (X509CertStoreEntryEntity) o;
        // Only store and thumbprint are compared, matching the unique index. An unsaved entity
        // therefore equals its stored copy even though their ids differ.
        return new EqualsBuilder()
            .append(this.store, rhs.store)
            .append(this.thumbprint, rhs.thumbprint)
            .isEquals();
    }        
    
    @Override
    public int hashCode()
    {
        // This uses the same two fields as equals, so equal entities have equal hash codes.
        // HashCodeBuilder accepts null fields.
        return new HashCodeBuilder()
            .append(this.store)
            .append(this.thumbprint)
            .toHashCode();
    }
}
