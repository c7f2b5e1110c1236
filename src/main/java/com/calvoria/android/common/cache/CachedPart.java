package com.calvoria.android.common.cache;

import java.io.File;

import javax.mail.Part;

/**
 * A message part plus the file its content is written to on demand.
 */
public interface CachedPart 
{
	public Part getPart();
	
	public String getContentType();
	
	public String getId();
	
	/**
	 * Streams the content to disk and returns the cached content.
	 */
	public File getContent() throws MessageCacheException;
}
