package com.calvoria.android.common.security.keystore;

import com.j256.ormlite.support.ConnectionSource;

import java.security.KeyStore;

import mitm.common.security.password.PBEncryption;
import mitm.common.util.Check;

/**
 * Loads a DatabaseKeyStore: the name of the store (several stores can share the table), the
 * database and the encryption of the private keys. The key store has no password of its own, so
 * there is no protection parameter.
 */
public class DatabaseKeyStoreLoadStoreParameter implements KeyStore.LoadStoreParameter
{
    private final String storeName;
    private final ConnectionSource connectionSource;
    private final PBEncryption pbEncryption;

    public DatabaseKeyStoreLoadStoreParameter(String storeName, ConnectionSource connectionSource,
            PBEncryption pbEncryption)
    {
        Check.notNull(storeName, "storeName");
        Check.notNull(connectionSource, "connectionSource");
        Check.notNull(pbEncryption, "pbEncryption");

        this.storeName = storeName;
        this.connectionSource = connectionSource;
        this.pbEncryption = pbEncryption;
    }

    public String getStoreName() {
        return storeName;
    }

    public ConnectionSource getConnectionSource() {
        return connectionSource;
    }

    public PBEncryption getPBEncryption() {
        return pbEncryption;
    }

    @Override
    public KeyStore.ProtectionParameter getProtectionParameter() {
        return null;
    }
}
