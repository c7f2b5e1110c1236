/*
 * Copies stream contents into randomly named files in the shared system cache directory and
 * indexes them by caller id in a map; every public method is synchronized on the instance. Expired
 * entries are purged only when getItem runs, and replacing an id deletes the file of the entry it
 * displaced.
 */
package com.calvoria.android.common.cache;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.input.CountingInputStream;

public class ContentCacheImpl implements ContentCache 
{
	private final Map<String, ContentCacheItem> items = new HashMap<String, ContentCacheItem>();
	
	/*
	 * The max life of items in the cache.
	 */
	private final long maxLife;
	
	/*
	 * The dir used to store items
	 */
	private final File cacheDir;

	public ContentCacheImpl(Context context, long maxLife)
	{
		this.maxLife = maxLife;
		
		this.cacheDir = CacheUtils.getSystemCacheDir(context);
	}	
	
	@Override
	public synchronized ContentCacheItem addItem(String id, InputStream inputStream, String contentType) 
			throws IOException
	{
		// A random UUID name keeps files distinct even when the same id is added twice.
		File file = new File(cacheDir, UUID.randomUUID().toString());
		
		CountingInputStream countingInputStream = new CountingInputStream(inputStream);
		
		FileUtils.copyInputStreamToFile(countingInputStream, file);
		
		// The byte count comes from the counting wrapper, so the size is known without a second
		// pass over the file.
		ContentCacheItem cacheItem = new ContentCacheItemImpl(id, file, countingInputStream.getCount(), 
				contentType, maxLife);
		
		cleanItem(items.put(id, cacheItem));
		
		return cacheItem;
	}

	@Override
	public synchronized ContentCacheItem getItem(String id) throws IOException 
	{
		// A lookup returns only an item whose file still exists and which is younger than maxLife.
		removeStaleItems();
		
		return items.get(id);
	}
	
	private void removeStaleItems() throws IOException
	{
		for (Iterator<ContentCacheItem> i = items.values().iterator(); i.hasNext();)
		{
			ContentCacheItem hit = i.next(); 
			
			if (!hit.isValid())
			{
				cleanItem(hit);
				
				i.remove();
			}
		}
	}
	
	/**
	 * Clean up the cached resources of the passed items
	 */
	private void cleanItem(ContentCacheItem item) throws IOException
	{
		if (item != null) {
			FileUtils.deleteQuietly(item.getFile());
		}
	}		
}
