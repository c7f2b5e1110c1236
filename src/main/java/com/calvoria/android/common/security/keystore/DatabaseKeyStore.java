/*
 * Implements KeyStoreSpi over the keyStore table: each row, scoped to the store name of the load
 * parameter, holds one alias with its encrypted private key, the key algorithm, the encoded
 * certificate chain and a creation date. engineLoad must run first, since it sets the DAO, the
 * store name and the PBEncryption that every other method uses. Keys are encrypted under the
 * password given with each key when written, then decrypted and rebuilt from their PKCS#8 encoding
 * when read; chains are stored as the certificate encodings one after another and parsed back with
 * an X.509 CertificateFactory. Only private key entries are supported, so certificate entries and
 * stream load or store are refused.
 */
package com.calvoria.android.common.security.keystore;

import com.calvoria.android.common.database.ORMLiteUtils;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import mitm.common.security.SecurityFactory;
import mitm.common.security.SecurityFactoryFactory;
import mitm.common.security.password.IncorrectPasswordException;
import mitm.common.security.password.PBEncryption;

/**
 * A KeyStore of private keys with their certificate chains, kept in the keyStore table. Every
 * change is written at once. The keys are encrypted with the PBEncryption of the load parameter
 * and the password given with each key. Load it with a DatabaseKeyStoreLoadStoreParameter.
 * Database errors are thrown as ProviderException where the KeyStore method declares nothing
 * fitting.
 */
public class DatabaseKeyStore extends KeyStoreSpi
{
    /**
     * BaseDaoImpl is abstract; this subclass binds KeyStoreEntryEntity rows with Integer ids.
     */
    private static class KeyStoreDAO extends BaseDaoImpl<KeyStoreEntryEntity, Integer>
    {
        public KeyStoreDAO(ConnectionSource connectionSource) throws SQLException
        {
            super(connectionSource, KeyStoreEntryEntity.class);
        }
    }

    /**
     * All three fields are set only by engineLoad; every other method needs them.
     */
    private String store;
    private KeyStoreDAO dao;
    private PBEncryption pbEncryption;

    public DatabaseKeyStore() {
    }

    @Override
    public void engineLoad(KeyStore.LoadStoreParameter param)
    throws IOException
    {
        // Any other parameter type, null included, is refused with an IllegalArgumentException
        // rather than the declared IOException.
        if (!(param instanceof DatabaseKeyStoreLoadStoreParameter)) {
            throw new IllegalArgumentException("param is-not-a DatabaseKeyStoreLoadStoreParameter.");
        }

        DatabaseKeyStoreLoadStoreParameter databaseParam = (DatabaseKeyStoreLoadStoreParameter) param;

        try {
            // The DAO is made before the name and encryption are kept, so a failing connection
            // leaves them unchanged and comes out as the IOException that engineLoad declares.
            dao = new KeyStoreDAO(databaseParam.getConnectionSource());
        }
        catch (SQLException e) {
            throw new IOException(e);
        }

        store = databaseParam.getStoreName();
        pbEncryption = databaseParam.getPBEncryption();
    }

    @Override
    public void engineLoad(InputStream stream, char[] password)
    throws IOException
    {
        // This is the path of KeyStore.load with a stream and password, which this store cannot
        // serve.
        throw new IOException("A DatabaseKeyStore is loaded with a DatabaseKeyStoreLoadStoreParameter.");
    }

    @Override
    public void engineStore(OutputStream stream, char[] password)
    throws IOException
    {
        throw new IOException("A DatabaseKeyStore is kept in the database and cannot be written to a stream.");
    }

    /**
     * Returns the row of this store with the alias, or null. An SQLException becomes a
     * ProviderException because the callers, such as engineGetCertificateChain, declare no checked
     * exception.
     */
    private KeyStoreEntryEntity getEntity(String alias)
    {
        try {
            QueryBuilder<KeyStoreEntryEntity, Integer> qb = dao.queryBuilder();

            qb.where().eq(KeyStoreEntryEntity.STORE_COLUMN, ORMLiteUtils.createArg(store)).and().
                    eq(KeyStoreEntryEntity.ALIAS_COLUMN, ORMLiteUtils.createArg(alias));

            return dao.queryForFirst(qb.prepare());
        }
        catch (SQLException e) {
            throw new ProviderException(e);
        }
    }

    /**
     * Reads all rows of this store anew on each call; engineAliases, engineSize and
     * engineGetCertificateAlias all rely on it.
     */
    private List<KeyStoreEntryEntity> getEntities()
    {
        try {
            QueryBuilder<KeyStoreEntryEntity, Integer> qb = dao.queryBuilder();

            qb.where().eq(KeyStoreEntryEntity.STORE_COLUMN, ORMLiteUtils.createArg(store));

            return dao.query(qb.prepare());
        }
        catch (SQLException e) {
            throw new ProviderException(e);
        }
    }

    /*
     * The keys come from BouncyCastle (generated or read from PKCS#12), so they are decoded by the
     * provider of the SecurityFactory, which knows all their algorithm names.
     */
    private PrivateKey decodeKey(String algorithm, byte[] encoded)
    throws NoSuchAlgorithmException, UnrecoverableKeyException
    {
        SecurityFactory securityFactory = SecurityFactoryFactory.getSecurityFactory();

        try {
            // A NoSuchAlgorithmException from getInstance passes out unchanged, as engineGetKey
            // declares.
            return KeyFactory.getInstance(algorithm, securityFactory.getSensitiveProvider()).
                    generatePrivate(new PKCS8EncodedKeySpec(encoded));
        }
        catch (NoSuchProviderException e) {
            throw new ProviderException(e);
        }
        catch (InvalidKeySpecException e) {
            // The cause is kept through initCause because this exception type has no constructor
            // taking one.
            throw (UnrecoverableKeyException) new UnrecoverableKeyException("The key cannot be decoded.").initCause(e);
        }
    }

    private byte[] encodeChain(Certificate[] chain)
    throws KeyStoreException
    {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // The encodings are written in chain order with no separators; for example two
            // certificates of 800 and 900 bytes give one array of 1700 bytes.
            for (Certificate certificate : chain) {
                bos.write(certificate.getEncoded());
            }

            return bos.toByteArray();
        }
        catch (CertificateException | IOException e) {
            throw new KeyStoreException(e);
        }
    }

    private Certificate[] decodeChain(byte[] encoded)
    {
        try {
            // generateCertificates reads the concatenated certificates one after another, so the
            // array comes back in the order it was written and the first element is the first
            // certificate of the chain given.
            return SecurityFactoryFactory.getSecurityFactory().createCertificateFactory("X.509").
                    generateCertificates(new ByteArrayInputStream(encoded)).toArray(new Certificate[0]);
        }
        catch (CertificateException | NoSuchProviderException e) {
            throw new ProviderException(e);
        }
    }

    /**
     * Returns null if there is no key with the alias. A wrong password gives UnrecoverableKeyException.
     */
    @Override
    public Key engineGetKey(String alias, char[] password)
    throws NoSuchAlgorithmException, UnrecoverableKeyException
    {
        KeyStoreEntryEntity entity = getEntity(alias);

        // A row with no encrypted key is treated like a missing alias.
        if (entity == null || entity.getEncryptedKey() == null) {
            return null;
        }

        if (password == null) {
            throw new UnrecoverableKeyException("A password is needed for the key.");
        }

        byte[] encoded;

        try {
            // A wrong password or damaged ciphertext ends up as an UnrecoverableKeyException with
            // the cause attached.
            encoded = pbEncryption.decrypt(entity.getEncryptedKey(), password);
        }
        catch (GeneralSecurityException | IncorrectPasswordException e) {
            throw (UnrecoverableKeyException) new UnrecoverableKeyException("The key cannot be decrypted.").initCause(e);
        }

        // The algorithm stored with the key at write time chooses the KeyFactory.
        return decodeKey(entity.getKeyAlgorithm(), encoded);
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias)
    {
        KeyStoreEntryEntity entity = getEntity(alias);

        // Null when the alias is unknown or its row has no chain.
        return entity != null && entity.getCertificateChain() != null ? decodeChain(entity.getCertificateChain()) : null;
    }

    @Override
    public Certificate engineGetCertificate(String alias)
    {
        Certificate[] chain = engineGetCertificateChain(alias);

        // The first certificate of the chain, or null when there is no chain or it is empty.
        return chain != null && chain.length > 0 ? chain[0] : null;
    }

    @Override
    public Date engineGetCreationDate(String alias)
    {
        KeyStoreEntryEntity entity = getEntity(alias);

        return entity != null ? entity.getCreationDate() : null;
    }

    /**
     * Adds the private key, or replaces the key and chain of the alias.
     */
    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
    throws KeyStoreException
    {
        // The instanceof test also refuses a null key, before getEncoded and getAlgorithm are used
        // below.
        if (!(key instanceof PrivateKey)) {
            throw new KeyStoreException("Only private keys can be stored.");
        }

        if (password == null) {
            throw new KeyStoreException("A password is needed for the key.");
        }

        if (chain == null || chain.length == 0) {
            throw new KeyStoreException("A private key needs a certificate chain.");
        }

        // An existing row of the alias is reused, so replacing a key updates that row instead of
        // adding a second one for the alias.
        KeyStoreEntryEntity entity = getEntity(alias);

        if (entity == null) {
            entity = new KeyStoreEntryEntity(store, alias);
        }

        try {
            entity.setEncryptedKey(pbEncryption.encrypt(key.getEncoded(), password));
        }
        catch (GeneralSecurityException e) {
            throw new KeyStoreException(e);
        }

        entity.setKeyAlgorithm(key.getAlgorithm());
        entity.setCertificateChain(encodeChain(chain));
        // The date is set on every call, so replacing a key also resets its creation date.
        entity.setCreationDate(new Date());

        try {
            // A null id means the row is new and is inserted; otherwise it is updated.
            if (entity.getId() == null) {
                dao.create(entity);
            }
            else {
                dao.update(entity);
            }
        }
        catch (SQLException e) {
            throw new KeyStoreException(e);
        }
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
    throws KeyStoreException
    {
        // Keys that arrive already protected in some other form are not accepted.
        throw new KeyStoreException("Protected keys from elsewhere cannot be stored.");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert)
    throws KeyStoreException
    {
        throw new KeyStoreException("Only private keys can be stored; certificates belong in a certificate store.");
    }

    @Override
    public void engineDeleteEntry(String alias)
    throws KeyStoreException
    {
        try {
            DeleteBuilder<KeyStoreEntryEntity, Integer> deleteBuilder = dao.deleteBuilder();

            // Deleting an alias that does not exist matches no rows and raises no error.
            deleteBuilder.where().eq(KeyStoreEntryEntity.STORE_COLUMN, ORMLiteUtils.createArg(store)).and().
                    eq(KeyStoreEntryEntity.ALIAS_COLUMN, ORMLiteUtils.createArg(alias));

            dao.delete(deleteBuilder.prepare());
        }
        catch (SQLException e) {
            throw new KeyStoreException(e);
        }
    }

    @Override
    public Enumeration<String> engineAliases()
    {
        // The aliases are copied into a list, so the enumeration is not affected by later changes.
        List<String> aliases = new ArrayList<String>();

        for (KeyStoreEntryEntity entity : getEntities()) {
            aliases.add(entity.getAlias());
        }

        return Collections.enumeration(aliases);
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return getEntity(alias) != null;
    }

    @Override
    public int engineSize() {
        // Counts the rows by loading them all.
        return getEntities().size();
    }

    /**
     * Every entry holds a private key.
     */
    @Override
    public boolean engineIsKeyEntry(String alias) {
        return engineContainsAlias(alias);
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return false;
    }

    /**
     * Returns the alias whose chain starts with the certificate, or null.
     */
    @Override
    public String engineGetCertificateAlias(Certificate cert)
    {
        // Each entry's chain is fetched and decoded in turn; Certificate.equals compares the
        // encoded forms, and the first alias that matches, in the order the query returns rows, is
        // the answer.
        for (KeyStoreEntryEntity entity : getEntities())
        {
            Certificate certificate = engineGetCertificate(entity.getAlias());

            if (certificate != null && certificate.equals(cert)) {
                return entity.getAlias();
            }
        }

        return null;
    }
}
