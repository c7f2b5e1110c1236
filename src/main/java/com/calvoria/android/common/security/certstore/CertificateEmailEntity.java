/*
 * Maps one ORMLite row that links an email address to a stored certificate entry. The email column
 * is indexed for lookups by address, and the certificate is held as a foreign key to
 * X509CertStoreEntryEntity's table.
 */
package com.calvoria.android.common.security.certstore;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import mitm.common.util.Check;

@DatabaseTable(tableName = CertificateEmailEntity.TABLE_NAME)
public class CertificateEmailEntity
{
    public final static String TABLE_NAME = "certificate_email";

    public final static String ID_COLUMN = "id";
    public final static String EMAIL_COLUMN = "email";
    public final static String CERTIFICATE_ID_COLUMN = "certificate_id";

    @DatabaseField(generatedId = true, columnName = ID_COLUMN) 
    private Integer id;

    @DatabaseField(index = true, columnName = EMAIL_COLUMN) 
    private String email;

    @DatabaseField(foreign = true, columnName = CERTIFICATE_ID_COLUMN)
    private X509CertStoreEntryEntity certificateEntity;
    
    /**
     * ORMLite uses this no-argument constructor to build instances when it reads rows.
     */
    CertificateEmailEntity()
    {
    }
    
    /**
     * Both arguments are required. The id stays null until ORMLite creates the row and assigns the
     * generated key.
     */
    public CertificateEmailEntity(String email, X509CertStoreEntryEntity certificateEntity)
    {
        Check.notNull(email, "email");
        Check.notNull(certificateEntity, "certificateEntity");
        
        this.email = email;
        this.certificateEntity = certificateEntity;
    }

    public Integer getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    /**
     * With foreign = true and no auto-refresh, an entity loaded by ORMLite has only the id of this
     * object filled in.
     */
    public X509CertStoreEntryEntity getCertificateEntity() {
        return certificateEntity;
    }
}
