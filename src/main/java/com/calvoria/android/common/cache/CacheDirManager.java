package com.calvoria.android.common.cache;

import java.io.File;

/**
 * Hands out per-message directories below one shared base cache directory.
 */
public interface CacheDirManager 
{
	/**
	 * Creates a unique directory and returns it
	 */
	public File createUniqueDir();
	
	/**
	 * Returns the base dir
	 */
	public File getCacheDir();
}
