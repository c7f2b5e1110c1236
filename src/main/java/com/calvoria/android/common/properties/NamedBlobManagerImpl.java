/*
 * Stores and looks up named blobs in the NamedBlobEntity table through an ORMLite DAO built on the
 * given connection source. Rows are addressed by category and name: get and delete run the same
 * equality query, create inserts a new entity, and update writes back an entity obtained from this
 * manager. Listing by category takes an optional offset and limit, and a raw count query gives the
 * total for paging. Every SQLException is wrapped in a NamedBlobException.
 */
package com.calvoria.android.common.properties;

import com.calvoria.android.common.database.ORMLiteUtils;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import mitm.common.properties.NamedBlob;
import mitm.common.properties.NamedBlobException;
import mitm.common.properties.NamedBlobManager;
import mitm.common.util.Check;

public class NamedBlobManagerImpl implements NamedBlobManager 
{
	/**
	 * Binds the DAO to NamedBlobEntity with its Integer generated id.
	 */
	private static class NamedBlobDAO extends BaseDaoImpl<NamedBlobEntity, Integer> 
	{
	     public NamedBlobDAO(ConnectionSource connectionSource)
	             throws SQLException {
	         super(connectionSource, NamedBlobEntity.class);
	     }
	}	
	
	private final NamedBlobDAO dao;
	
	public NamedBlobManagerImpl(ConnectionSource connectionSource) throws SQLException
	{
		Check.notNull(connectionSource, "connectionSource");
		
		dao = new NamedBlobDAO(connectionSource);
	}

	@Override
	public NamedBlob create(String category, String name) throws NamedBlobException 
	{
		// The new entity has no content, so the blob column stays null until store is called and
		// the entity is passed to update.
		NamedBlobEntity blob = new NamedBlobEntity(category, name);
		
		try {
			// ORMLite sets the generated id on the entity. Inserting a category and name pair that
			// already exists fails with SQLException because of the unique index.
			dao.create(blob);
			
		} catch (SQLException e) {
			throw new NamedBlobException(e);
		}
		
		return blob;
	}
	
	private NamedBlobEntity getEntity(String category, String name) throws NamedBlobException
	{
		try {
			QueryBuilder<NamedBlobEntity, Integer> queryBuilder = dao.queryBuilder();
		
			Where<NamedBlobEntity, Integer> where = queryBuilder.where();
			
			// the name and category must match
			//
			where.eq(NamedBlobEntity.CATEGORY_COLUMN, ORMLiteUtils.createArg(category)).and().
			eq(NamedBlobEntity.NAME_COLUMN, ORMLiteUtils.createArg(name));
			
			PreparedQuery<NamedBlobEntity> preparedQuery = queryBuilder.prepare();

			// queryForFirst returns null when no row matches, so get returns null for an unknown
			// pair.
			return dao.queryForFirst(preparedQuery); 
			
		} catch (SQLException e) {
			throw new NamedBlobException(e);
		}
	}		
	
	@Override
	public NamedBlob get(String category, String name) throws NamedBlobException 
	{
		return getEntity(category, name);
	}

	@Override
	public void delete(String category, String name) throws NamedBlobException 
	{
		try {
			NamedBlobEntity blob = getEntity(category, name);
	
			// Deleting a pair that does not exist does nothing.
			if (blob != null) {
				dao.delete(blob);
			}
			
		} catch (SQLException e) {
			throw new NamedBlobException(e);
		}
	}

	@Override
	public void update(NamedBlob namedBlob) throws NamedBlobException 
	{
		// Only entities created or loaded through this DAO carry the id that dao.update matches
		// on. Any other NamedBlob implementation is rejected with IllegalArgumentException.
		if (!(namedBlob instanceof NamedBlobEntity)) {
			throw new IllegalArgumentException("nameBlob is-not-a NamedBlobEntity");
		}
		
		try {
			dao.update((NamedBlobEntity) namedBlob);
			
		} catch (SQLException e) {
			throw new NamedBlobException(e);
		}		
	}

	@Override
	public List<? extends NamedBlob> getByCategory(String category, Integer offset,
			Integer limit) throws NamedBlobException 
	{
		try {
			QueryBuilder<NamedBlobEntity, Integer> queryBuilder = dao.queryBuilder();
		
			queryBuilder.where().eq(NamedBlobEntity.CATEGORY_COLUMN, ORMLiteUtils.createArg(category));

			// A null offset or limit leaves that clause off, so passing both as null returns every
			// row in the category.
			if (offset != null) {
				queryBuilder.offset(offset);
			}
			
			if (limit != null) {
				queryBuilder.limit(limit);
			}
			
			PreparedQuery<NamedBlobEntity> preparedQuery = queryBuilder.prepare();

			return dao.query(preparedQuery); 
			
		} catch (SQLException e) {
			throw new NamedBlobException(e);
		}		
	}

	@Override
	public int getByCategoryCount(String category) throws NamedBlobException 
	{
		try {
			// The category is bound to the placeholder, and the single count column is read as an
			// integer.
			GenericRawResults<Object[]> rawResult = dao.queryRaw("select count(*) from " + NamedBlobEntity.TABLE_NAME + " where " +
					NamedBlobEntity.CATEGORY_COLUMN + "= ?", 
					new DataType[]{DataType.INTEGER}, category);
			
			List<Object[]> results = rawResult != null ? rawResult.getResults() : null;

			int count = 0;
			
			// When there are no results, the count stays at zero.
			if (results != null) {
				// the first element of the first row contains the count
				Object[] counts = results.get(0);
			
				// For example, three rows in the category give a one-row result whose first column
				// is 3.
				count = (Integer) counts[0];
			}
			
			return count;
			
		} catch (SQLException e) {
			throw new NamedBlobException(e);
		}				
	}
}
