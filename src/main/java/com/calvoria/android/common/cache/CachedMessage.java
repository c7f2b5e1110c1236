package com.calvoria.android.common.cache;

import java.util.List;

import javax.mail.Part;

/**
 * A message whose parts are cached on disk, identified by an id so a MessageCache can look it up
 * again.
 */
public interface CachedMessage 
{
	/**
	 * Returns the id of the cached message. 
	 */
	public String getId();
	
	/**
	 * Adds and caches the part. The part id will be the Content-Id or if
	 * the Content-Id does not exist the part index in the cachedPart list.
	 */
	public CachedPart addPart(Part part) throws MessageCacheException;

	/**
	 * Adds and caches the part with the specified id.
	 */
	public CachedPart addPart(Part part, String partId) throws MessageCacheException;
	
	/**
	 * Return all the cached parts
	 */
	public List<CachedPart> getParts();
	
	/**
	 * Returns the part with the specified id or null if the part was not found.
	 */
	public CachedPart getPartById(String id);
}
