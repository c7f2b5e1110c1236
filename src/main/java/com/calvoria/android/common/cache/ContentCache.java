package com.calvoria.android.common.cache;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stores stream content in files keyed by id; items expire after a fixed lifetime.
 */
public interface ContentCache 
{
	/**
	 * Copies the content from the inputstream to the cache. It is the responsibility of the caller
	 * to close the input stream.
	 */
	public ContentCacheItem addItem(String id, InputStream inputStream, String contentType) 
			throws IOException;
	
	/**
	 * Retrieves the cached item belonging to the id or returns null if none was found.
	 */	
	public ContentCacheItem getItem(String id) throws IOException;	
}
