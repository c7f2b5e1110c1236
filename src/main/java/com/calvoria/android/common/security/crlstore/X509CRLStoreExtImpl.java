/*
 * Stores X509 CRLs per named store: each CRL gets a table row, found by store name and thumbprint,
 * and a named blob with the encoded CRL, kept through the CRLNamedBlobManager. getEntity is the
 * single lookup shared by add, contains, get and remove, and it hands the blob manager to each row
 * it returns. Listing reads all rows of the store through one select iterator, which the CRL and
 * entry iterators wrap together with the selector and the blob manager. A CRL already present is
 * not added again, and an unknown thumbprint gives null or does nothing rather than failing.
 */
package com.calvoria.android.common.security.crlstore;

import com.calvoria.android.common.database.ORMLiteUtils;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectIterator;
import com.j256.ormlite.support.ConnectionSource;

import java.security.cert.CRLException;
import java.security.cert.CRLSelector;
import java.security.cert.X509CRL;
import java.sql.SQLException;
import java.util.Collection;

import mitm.common.properties.NamedBlobManager;
import mitm.common.security.crlstore.CRLStoreException;
import mitm.common.security.crlstore.X509CRLStoreEntry;
import mitm.common.security.crlstore.X509CRLStoreExt;
import mitm.common.util.Check;
import mitm.common.util.CloseableIterator;
import mitm.common.util.CloseableIteratorException;
import mitm.common.util.CloseableIteratorUtils;

/**
 * CRL store over the CRL table and the named blobs. The row holds the lookup fields and the blob
 * the encoded CRL, both found by the CRL's thumbprint. Every read and delete is scoped to the store
 * name.
 */
public class X509CRLStoreExtImpl implements X509CRLStoreExt
{
    /**
     * BaseDaoImpl is abstract, so this empty subclass is what gives a DAO for the entity, keyed by
     * Integer ids, over the connection source.
     */
    private static class CRLStoreDAO extends BaseDaoImpl<X509CRLStoreEntryEntity, Integer>
    {
        public CRLStoreDAO(ConnectionSource connectionSource) throws SQLException
        {
            super(connectionSource, X509CRLStoreEntryEntity.class);
        }
    }

    /**
     * Name that every query and delete is filtered on, so stores sharing the table never see each
     * other's rows.
     */
    private final String store;
    private final CRLStoreDAO dao;
    private final CRLNamedBlobManager crlNamedBlobManager;

    /**
     * The store name and connection source are checked for null; the blob manager is passed to the
     * CRLNamedBlobManager as given.
     */
    public X509CRLStoreExtImpl(String store, NamedBlobManager namedBlobManager, ConnectionSource connectionSource)
    throws SQLException
    {
        Check.notNull(store, "store");
        Check.notNull(connectionSource, "connectionSource");

        this.store = store;
        this.crlNamedBlobManager = new CRLNamedBlobManager(namedBlobManager);
        this.dao = new CRLStoreDAO(connectionSource);
    }

    /**
     * Returns the first row with this store name and thumbprint, or null when there is none.
     */
    private X509CRLStoreEntryEntity getEntity(String thumbprint)
    throws SQLException
    {
        QueryBuilder<X509CRLStoreEntryEntity, Integer> qb = dao.queryBuilder();

        // Both conditions must hold, so the same thumbprint in another store is not found here.
        qb.where().eq(X509CRLStoreEntryEntity.STORE_COLUMN, ORMLiteUtils.createArg(store)).and().
                eq(X509CRLStoreEntryEntity.THUMBPRINT_COLUMN, ORMLiteUtils.createArg(thumbprint));

        X509CRLStoreEntryEntity entity = dao.queryForFirst(qb.prepare());

        if (entity != null) {
            entity.setCrlNamedBlobManager(crlNamedBlobManager);
        }

        return entity;
    }

    /**
     * The entity takes its thumbprint from the CRL; an encoding failure there comes out as a
     * CRLStoreException.
     */
    private X509CRLStoreEntryEntity createEntity(X509CRL crl)
    throws CRLStoreException
    {
        try {
            return new X509CRLStoreEntryEntity(store, crl);
        }
        catch (CRLException e) {
            throw new CRLStoreException(e);
        }
    }

    /**
     * The row is written before the blob, so the blob is named by the thumbprint of a stored row.
     */
    @Override
    public void addCRL(X509CRL crl)
    throws CRLStoreException
    {
        X509CRLStoreEntryEntity entity = createEntity(crl);

        try {
            // A CRL already in this store returns here, so neither the row nor the blob is written
            // a second time.
            if (getEntity(entity.getThumbprint()) != null) {
                return;
            }

            dao.create(entity);
        }
        catch (SQLException e) {
            throw new CRLStoreException(e);
        }

        // Reached only after the row was just created by this call.
        crlNamedBlobManager.storeCRLAsNamedBlob(crl, entity);
    }

    @Override
    public boolean contains(X509CRL crl)
    throws CRLStoreException
    {
        try {
            // The entity is built only to get the thumbprint; nothing is stored.
            return getEntity(createEntity(crl).getThumbprint()) != null;
        }
        catch (SQLException e) {
            throw new CRLStoreException(e);
        }
    }

    @Override
    public X509CRL getCRL(String thumbprint)
    throws CRLStoreException
    {
        try {
            X509CRLStoreEntryEntity entity = getEntity(thumbprint);

            // An unknown thumbprint gives null; otherwise the CRL is read back from the row's
            // blob.
            return entity != null ? crlNamedBlobManager.getCRLFromNamedBlob(entity) : null;
        }
        catch (SQLException e) {
            throw new CRLStoreException(e);
        }
    }

    /*
     * Every entry of the store is read; the selector is matched against each CRL by the iterator.
     */
    private SelectIterator<X509CRLStoreEntryEntity, Integer> createSelectIterator(Integer firstResult,
            Integer maxResults)
    throws CRLStoreException
    {
        try {
            QueryBuilder<X509CRLStoreEntryEntity, Integer> qb = dao.queryBuilder();

            qb.where().eq(X509CRLStoreEntryEntity.STORE_COLUMN, ORMLiteUtils.createArg(store));

            // Paging counts rows before the selector matches, like the certificate store.
            if (firstResult != null) {
                qb.offset(firstResult);
            }

            if (maxResults != null) {
                qb.limit(maxResults);
            }

            return dao.iterator(qb.prepare());
        }
        catch (SQLException e) {
            throw new CRLStoreException(e);
        }
    }

    @Override
    public Collection<X509CRL> getCRLs(CRLSelector crlSelector)
    throws CRLStoreException
    {
        // Collects every matching CRL into a list; the iterator is closed in the finally block
        // even when reading fails.
        CloseableIterator<X509CRL> iterator = getCRLIterator(crlSelector);

        try {
            return CloseableIteratorUtils.toList(iterator);
        }
        catch (CloseableIteratorException e) {
            throw new CRLStoreException(e);
        }
        finally {
            CloseableIteratorUtils.closeQuietly(iterator);
        }
    }

    @Override
    public CloseableIterator<X509CRL> getCRLIterator(CRLSelector crlSelector)
    throws CRLStoreException
    {
        // No paging: the whole store is read and filtered by the selector.
        return new X509CRLStoreCRLIterator(createSelectIterator(null, null), crlSelector,
                crlNamedBlobManager);
    }

    @Override
    public CloseableIterator<? extends X509CRLStoreEntry> getCRLStoreIterator(CRLSelector crlSelector,
            Integer firstResult, Integer maxResults)
    throws CRLStoreException
    {
        // Same read as for CRLs, but with offset and limit, and the iterator yields store entries
        // instead of bare CRLs.
        return new X509CRLStoreEntryIterator(createSelectIterator(firstResult, maxResults),
                crlSelector, crlNamedBlobManager);
    }

    /**
     * Deletes the row of this store with the entry's thumbprint and then its blob.
     */
    @Override
    public void remove(X509CRLStoreEntry entry)
    throws CRLStoreException
    {
        Check.notNull(entry, "entry");

        try {
            // The row is looked up by thumbprint within this store, not by the entry object
            // itself; with no such row nothing is deleted.
            X509CRLStoreEntryEntity entity = getEntity(entry.getThumbprint());

            if (entity == null) {
                return;
            }

            dao.delete(entity);

            // The blob is deleted only after the row delete returned without an SQLException.
            crlNamedBlobManager.deleteNamedBlob(entity);
        }
        catch (SQLException e) {
            throw new CRLStoreException(e);
        }
    }
}
