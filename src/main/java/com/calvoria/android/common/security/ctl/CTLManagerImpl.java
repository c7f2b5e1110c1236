/*
 * Hands out trust lists by name over the ctl table; each list view filters all its queries and
 * deletes by its name and uses a DAO of its own on the shared connection source. Entries are made
 * by createEntry, stored by addEntry and read by getEntry or getEntries; thumbprints are
 * upper-cased on the create and get paths, so a lookup finds the row whatever the case of its hex
 * letters. Only entries of type CTLEntryEntity with the same list name are accepted for add and
 * delete.
 */
package com.calvoria.android.common.security.ctl;

import com.calvoria.android.common.database.ORMLiteUtils;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import mitm.common.security.ctl.CTL;
import mitm.common.security.ctl.CTLEntry;
import mitm.common.security.ctl.CTLException;
import mitm.common.security.ctl.CTLManager;
import mitm.common.util.Check;

import org.apache.commons.lang.StringUtils;

/**
 * The trust lists kept in the ctl table. Every list is the set of rows with its name, so a list
 * without rows exists as well.
 */
public class CTLManagerImpl implements CTLManager
{
    /**
     * Needed because BaseDaoImpl is abstract; binds CTLEntryEntity rows with Integer ids.
     */
    private static class CTLDAO extends BaseDaoImpl<CTLEntryEntity, Integer>
    {
        public CTLDAO(ConnectionSource connectionSource) throws SQLException
        {
            super(connectionSource, CTLEntryEntity.class);
        }
    }

    private final ConnectionSource connectionSource;

    public CTLManagerImpl(ConnectionSource connectionSource)
    {
        Check.notNull(connectionSource, "connectionSource");

        this.connectionSource = connectionSource;
    }

    /**
     * Touches no rows: it only builds a view with a fresh DAO, so any name, even one never used,
     * gives a list, which is empty until entries are added.
     */
    @Override
    public CTL getCTL(String name)
    throws CTLException
    {
        Check.notNull(name, "name");

        try {
            return new CTLImpl(name, new CTLDAO(connectionSource));
        }
        catch (SQLException e) {
            throw new CTLException(e);
        }
    }

    private static class CTLImpl implements CTL
    {
        private final String name;
        private final CTLDAO dao;

        CTLImpl(String name, CTLDAO dao)
        {
            this.name = name;
            this.dao = dao;
        }

        /**
         * Rejects foreign CTLEntry types and entries of another list with an
         * IllegalArgumentException, which is not wrapped in a CTLException.
         */
        private CTLEntryEntity toEntity(CTLEntry entry)
        {
            // Only entries made by this list carry the name and, once stored, the id.
            if (!(entry instanceof CTLEntryEntity) || !name.equals(((CTLEntryEntity) entry).getName())) {
                throw new IllegalArgumentException("entry is not an entry of CTL " + name);
            }

            return (CTLEntryEntity) entry;
        }

        @Override
        public CTLEntry createEntry(String thumbprint) {
            // The thumbprint is upper-cased, so "ab12" is kept as "AB12"; a null thumbprint stays
            // null and is rejected by the entity constructor.
            return new CTLEntryEntity(name, StringUtils.upperCase(thumbprint));
        }

        /**
         * Stores a new entry, or the changes of an entry that was read from this list. A second
         * new entry with the same thumbprint breaks the unique index.
         */
        @Override
        public void addEntry(CTLEntry entry)
        throws CTLException
        {
            CTLEntryEntity entity = toEntity(entry);

            try {
                // A null id means the entry was never stored, so it is inserted; otherwise the row
                // with that id is updated.
                if (entity.getId() == null) {
                    dao.create(entity);
                }
                else {
                    dao.update(entity);
                }
            }
            catch (SQLException e) {
                throw new CTLException(e);
            }
        }

        @Override
        public CTLEntry getEntry(String thumbprint)
        throws CTLException
        {
            try {
                QueryBuilder<CTLEntryEntity, Integer> qb = dao.queryBuilder();

                qb.where().eq(CTLEntryEntity.NAME_COLUMN, ORMLiteUtils.createArg(name)).and().
                        eq(CTLEntryEntity.THUMBPRINT_COLUMN, ORMLiteUtils.createArg(StringUtils.upperCase(thumbprint)));

                // The thumbprint is upper-cased here too, so "ab12" finds the row stored as
                // "AB12"; no row gives null.
                return dao.queryForFirst(qb.prepare());
            }
            catch (SQLException e) {
                throw new CTLException(e);
            }
        }

        @Override
        public List<? extends CTLEntry> getEntries(Integer firstResult, Integer maxResults)
        throws CTLException
        {
            try {
                QueryBuilder<CTLEntryEntity, Integer> qb = dao.queryBuilder();

                qb.where().eq(CTLEntryEntity.NAME_COLUMN, ORMLiteUtils.createArg(name));

                // Ordered by id, so pages come in the order the entries were added.
                qb.orderBy(CTLEntryEntity.ID_COLUMN, true);

                // Both paging values are optional; with neither set the whole list is returned.
                if (firstResult != null) {
                    qb.offset(firstResult);
                }

                if (maxResults != null) {
                    qb.limit(maxResults);
                }

                return dao.query(qb.prepare());
            }
            catch (SQLException e) {
                throw new CTLException(e);
            }
        }

        /**
         * Deletes by thumbprint, so an entry that was never stored deletes nothing.
         */
        @Override
        public void deleteEntry(CTLEntry entry)
        throws CTLException
        {
            try {
                DeleteBuilder<CTLEntryEntity, Integer> deleteBuilder = dao.deleteBuilder();

                // toEntity runs inside the try, so a foreign entry fails before anything is
                // deleted.
                deleteBuilder.where().eq(CTLEntryEntity.NAME_COLUMN, ORMLiteUtils.createArg(name)).and().
                        eq(CTLEntryEntity.THUMBPRINT_COLUMN, ORMLiteUtils.createArg(toEntity(entry).getThumbprint()));

                // The number of rows deleted is not checked, so deleting an absent entry raises no
                // error.
                dao.delete(deleteBuilder.prepare());
            }
            catch (SQLException e) {
                throw new CTLException(e);
            }
        }
    }
}
