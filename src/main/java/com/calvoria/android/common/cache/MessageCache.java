package com.calvoria.android.common.cache;

/**
 * Creates and looks up cached messages; their dirs last only while the message is referenced.
 */
public interface MessageCache 
{
	/**
	 * Creates a new CachedMessage
	 */
	public CachedMessage createCachedMessage();
	
	/**
	 * Cleans up CachedMessage which are no longer referenced.
	 */
	public void cleanup();
	
	/**
	 * Returns the cached message. Returns null if there is no cached message for the id. 
	 */
	public CachedMessage getCachedMessage(String id);
}
