/*
 * Hands out fresh subdirectories of one existing cache directory, each named by an ID from the
 * injected generator; the constructor rejects a base that is not a directory, and the base is only
 * read after that.
 */
package com.calvoria.android.common.cache;

import java.io.File;

import mitm.common.util.Check;
import mitm.common.util.IDGenerator;

public class CacheDirManagerImpl implements CacheDirManager 
{
	private IDGenerator idGenerator;
	private final File cacheDir;
	
	public CacheDirManagerImpl(File cacheDir, IDGenerator idGenerator)
	{
		Check.notNull(cacheDir, "cacheDir");
		Check.notNull(idGenerator, "idGenerator");
		
		if (!cacheDir.isDirectory()) {
			throw new IllegalArgumentException("cacheDir is not a directory.");
		}
		
		this.cacheDir = cacheDir;
		this.idGenerator = idGenerator;
	}
	
	@Override
	public File getCacheDir() {
		return cacheDir;
	}

	@Override
	public File createUniqueDir() 
	{
		// The trailing separator makes the ID a directory name, and uniqueness rests on the IDs
		// that createID returns.
		File dir = new File(cacheDir, idGenerator.createID() + File.separator);
		
		dir.mkdirs();
		
		return dir;
	}
}
