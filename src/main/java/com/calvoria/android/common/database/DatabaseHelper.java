/*
 * Creates and manages the SQLite database that holds the ORMLite tables for named blobs,
 * certificate store entries, certificate emails, key store entries, CRL store entries and CTL
 * entries. The platform calls onCreate when the database file is new and onUpgrade when its stored
 * version is lower than DATABASE_VERSION. The upgrade drops every table and creates them again, so
 * no stored rows survive it. The public createTables and dropTables run the same steps on the
 * helper's own connection source.
 */
package com.calvoria.android.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calvoria.android.common.properties.NamedBlobEntity;
import com.calvoria.android.common.security.certstore.CertificateEmailEntity;
import com.calvoria.android.common.security.certstore.X509CertStoreEntryEntity;
import com.calvoria.android.common.security.crlstore.X509CRLStoreEntryEntity;
import com.calvoria.android.common.security.ctl.CTLEntryEntity;
import com.calvoria.android.common.security.keystore.KeyStoreEntryEntity;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.apache.commons.lang.UnhandledException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
    private static final String DEFAULT_DATABASE_NAME = "calvoria.db";
    /**
     * Raising this number makes the platform run onUpgrade on existing databases, which empties
     * all six tables.
     */
    private static final int DATABASE_VERSION = 1;
    
    public DatabaseHelper(Context context, String databaseName)
    {
        super(context, databaseName, null, DATABASE_VERSION);
    }
    
    public DatabaseHelper(Context context)
    {
        this(context, DEFAULT_DATABASE_NAME);
    }
    
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
    {
        try {
            Log.i(DatabaseHelper.class.getName(), "onCreate");
            createTables(connectionSource);
        }
        catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            // The overridden callback cannot throw the checked SQLException, so it is wrapped in a
            // runtime exception and opening the database fails.
            throw new UnhandledException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
            int newVersion)
    {
        try {
            Log.i(DatabaseHelper.class.getName(), "onUpgrade");
            dropTables(connectionSource);
            // The single-argument onCreate of the ORMLite base class gets a connection source and
            // calls back into the onCreate above, which recreates the tables.
            onCreate(database);
        }
        catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new UnhandledException(e);
        }
    }

    private void dropTables(ConnectionSource connectionSource) throws SQLException
    {      
        // Tables are dropped in the reverse of their creation order. The true flag ignores errors,
        // so a table that does not exist does not stop the remaining drops.
        TableUtils.dropTable(connectionSource, CTLEntryEntity.class, true);
        TableUtils.dropTable(connectionSource, X509CertStoreEntryEntity.class, true);
        TableUtils.dropTable(connectionSource, CertificateEmailEntity.class, true);
        TableUtils.dropTable(connectionSource, KeyStoreEntryEntity.class, true);
        TableUtils.dropTable(connectionSource, X509CRLStoreEntryEntity.class, true);
        TableUtils.dropTable(connectionSource, NamedBlobEntity.class, true);
    }

    public void dropTables() throws SQLException
    {
        dropTables(getConnectionSource());
    }

    private void createTables(ConnectionSource connectionSource) throws SQLException
    {
        TableUtils.createTable(connectionSource, NamedBlobEntity.class);
        TableUtils.createTable(connectionSource, X509CRLStoreEntryEntity.class);
        TableUtils.createTable(connectionSource, KeyStoreEntryEntity.class);
        TableUtils.createTable(connectionSource, X509CertStoreEntryEntity.class);
        TableUtils.createTable(connectionSource, CertificateEmailEntity.class);
        TableUtils.createTable(connectionSource, CTLEntryEntity.class);
    }

    public void createTables() throws SQLException
    {
        createTables(getConnectionSource());
    }
}
