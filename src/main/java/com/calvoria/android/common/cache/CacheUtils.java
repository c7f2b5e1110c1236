package com.calvoria.android.common.cache;

import android.content.Context;

import java.io.File;

import mitm.common.util.Check;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheUtils 
{
	/*
	 * The name of the cache dir
	 */
	private static final String CALVORIA_CACHE_DIR = "calvoria-cache";	
	
	private static final Logger logger = LoggerFactory.getLogger(CacheUtils.class);
	
	private static File cacheDir;
	
	/**
	 * Returns the directory used for caching. This is the Context cache directory or, if that
	 * is not available, a private app directory.
	 */
	public synchronized static File getSystemCacheDir(Context context)
	{
		// Resolved once per process and then reused; later calls ignore the context, which may
		// then be null.
		if (cacheDir == null)
		{
			Check.notNull(context, "context");

			cacheDir = context.getCacheDir();
			
			if (cacheDir == null || !cacheDir.isDirectory())
			{
				logger.warn("Context#getCacheDir is null or not a directory. Using our own cache dir.");
				
				cacheDir = context.getDir(CALVORIA_CACHE_DIR, Context.MODE_PRIVATE);
			}
		}

		// Runs on every call so a cached dir that was removed is created again; failures are only
		// logged.
		try {
			cacheDir.mkdir();
		}
		catch(Exception e) 
		{
			logger.error("Error creating cache dir", e);
		}
		
		return cacheDir;
	}	
}
