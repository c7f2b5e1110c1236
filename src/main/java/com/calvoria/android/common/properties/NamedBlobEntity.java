/*
 * Maps a named blob to an ORMLite table row holding a generated id, a category, a name and the
 * byte content. Category and name share one unique index, so each pair can occur only once in the
 * table, and equality and hash code use just that pair. Content is set through store, which reads
 * the whole stream into memory, and is read back through getInputStream as a new stream over the
 * stored bytes.
 */
package com.calvoria.android.common.properties;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import mitm.common.properties.NamedBlob;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@DatabaseTable(tableName = NamedBlobEntity.TABLE_NAME)
public class NamedBlobEntity implements NamedBlob
{
	public static final String TABLE_NAME = "namedBlob";
	public static final String ID_COLUMN = "id";
	public static final String CATEGORY_COLUMN = "category";
	public static final String NAME_COLUMN = "name";
	public static final String BLOB_COLUMN = "blob";
	public static final String CATEGORY_NAME_INDEX = "namedblob_category_name_idx";
	
	@DatabaseField(generatedId = true, columnName = ID_COLUMN)
	private Integer id;
	
	/**
	 * Both columns name the same uniqueIndexName, so uniqueness applies to the pair (category,
	 * name) rather than to each column alone.
	 */
	@DatabaseField(index = false, uniqueIndexName = CATEGORY_NAME_INDEX, columnName = CATEGORY_COLUMN)
	private String category;

	@DatabaseField(index = true, uniqueIndexName = CATEGORY_NAME_INDEX, columnName = NAME_COLUMN)
	private String name;
	
	/**
	 * A null array means the blob has no content.
	 */
	@DatabaseField(dataType = DataType.BYTE_ARRAY, columnName = BLOB_COLUMN)
	private byte[] blob;

	/**
	 * Package-private no-argument constructor that ORMLite uses to build entities when reading
	 * rows.
	 */
	NamedBlobEntity() {
		/*
		 * Default constructor for ORMLite
		 */
	}
	
	public NamedBlobEntity(String category, String name) 
	{
		this.category = category;
		this.name = name;
	}
	
	@Override 
	public String getCategory() {
		return category;
	}

	@Override 
	public String getName() {
		return name;
	}

	@Override 
	public void store(InputStream input) throws IOException 
	{
		// Null input clears the content; otherwise the stream is read to its end into memory.
		blob = input != null ? IOUtils.toByteArray(input) : null;
	}
	
	@Override 
	public InputStream getInputStream() throws IOException {
		// Each call returns a new stream positioned at the start; it returns null when there is no
		// content.
		return blob != null ? new ByteArrayInputStream(blob) : null;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (!(obj instanceof NamedBlobEntity)) {
			return false;
		}
		
		if (this == obj) {
			return true;
		}
		
		NamedBlobEntity rhs = (NamedBlobEntity) obj;
		
		// The id is left out, so an entity that has not been saved equals a stored one with the
		// same category and name.
		return new EqualsBuilder().
				append(category, rhs.category).
			 	append(name, rhs.name).
			 	isEquals();		
	}

	@Override
	public int hashCode() 
	{
        return new HashCodeBuilder().
        		append(category).
        		append(name).
        		toHashCode();
	}
}
