/*
 * Immutable record of a cached file whose age is measured from the time it was constructed.
 */
package com.calvoria.android.common.cache;

import java.io.File;
import java.io.IOException;

public class ContentCacheItemImpl implements ContentCacheItem 
{
	private final String id;
	private final File file;
	private final String contentType;
	private final long maxLife;
	private final int size;
	private final long created;

	ContentCacheItemImpl(String id, File file, int size, String contentType, long maxLife)
	{
		this.id = id;
		this.file = file;
		this.size = size;
		this.contentType = contentType;
		this.maxLife = maxLife;
		this.created = System.currentTimeMillis();
	}	
	
	@Override
	public File getFile() throws IOException {
		return file;
	}

	@Override
	public int getSize() throws IOException {
		return size;
	}
	
	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public boolean isValid()
	{
		boolean valid = false;

		// The item is valid only while its file exists and its age is strictly below maxLife; with
		// maxLife 60000, an item 60000 ms old is already invalid, and a maxLife of zero or less
		// makes every item invalid.
		if (file.exists() && 
		    (System.currentTimeMillis() - created < maxLife))
		{
			valid = true;
		}
		
		return valid;
	}
}
