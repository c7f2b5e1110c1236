package com.calvoria.android.common.security.keystore;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One private key of a DatabaseKeyStore with its certificate chain. Store and alias form a unique
 * pair. The key is kept as its PKCS#8 encoding encrypted with the key password, the chain as the
 * DER encodings of its certificates one after the other, first the certificate of the key.
 */
@DatabaseTable(tableName = KeyStoreEntryEntity.TABLE_NAME)
public class KeyStoreEntryEntity
{
    public static final String TABLE_NAME = "keyStore";

    public static final String ID_COLUMN = "id";
    public static final String STORE_COLUMN = "store";
    public static final String ALIAS_COLUMN = "alias";
    public static final String CREATION_DATE_COLUMN = "creationDate";
    public static final String KEY_ALGORITHM_COLUMN = "keyAlgorithm";
    public static final String ENCRYPTED_KEY_COLUMN = "encryptedKey";
    public static final String CERTIFICATE_CHAIN_COLUMN = "certificateChain";

    public static final String STORE_ALIAS_INDEX = "keystore_store_alias_idx";

    @DatabaseField(generatedId = true, columnName = ID_COLUMN)
    private Integer id;

    @DatabaseField(uniqueIndexName = STORE_ALIAS_INDEX, columnName = STORE_COLUMN)
    private String store;

    @DatabaseField(uniqueIndexName = STORE_ALIAS_INDEX, columnName = ALIAS_COLUMN)
    private String alias;

    @DatabaseField(columnName = CREATION_DATE_COLUMN)
    private Date creationDate;

    /**
     * The algorithm of the key (for example RSA), needed to decode it.
     */
    @DatabaseField(columnName = KEY_ALGORITHM_COLUMN)
    private String keyAlgorithm;

    @DatabaseField(dataType = DataType.BYTE_ARRAY, columnName = ENCRYPTED_KEY_COLUMN)
    private byte[] encryptedKey;

    @DatabaseField(dataType = DataType.BYTE_ARRAY, columnName = CERTIFICATE_CHAIN_COLUMN)
    private byte[] certificateChain;

    /**
     * No-arg constructor needed by ORMLite; fields are filled from the row.
     */
    KeyStoreEntryEntity() {
    }

    public KeyStoreEntryEntity(String store, String alias)
    {
        this.store = store;
        this.alias = alias;
    }

    public Integer getId() {
        return id;
    }

    public String getStore() {
        return store;
    }

    public String getAlias() {
        return alias;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getKeyAlgorithm() {
        return keyAlgorithm;
    }

    public void setKeyAlgorithm(String keyAlgorithm) {
        this.keyAlgorithm = keyAlgorithm;
    }

    public byte[] getEncryptedKey() {
        return encryptedKey;
    }

    public void setEncryptedKey(byte[] encryptedKey) {
        this.encryptedKey = encryptedKey;
    }

    public byte[] getCertificateChain() {
        return certificateChain;
    }

    public void setCertificateChain(byte[] certificateChain) {
        this.certificateChain = certificateChain;
    }
}
