/*
 * Describes one cached file with its size, content type, id and a validity check.
 */
package com.calvoria.android.common.cache;

import java.io.File;
import java.io.IOException;

public interface ContentCacheItem 
{
	public File getFile() throws IOException;

	public int getSize() throws IOException;
	
	public String getContentType();

	public String getID();

	public boolean isValid();
}
