/*
 * Checked exception that the cache code uses to wrap messaging and I/O failures, keeping the
 * message and cause as given.
 */
package com.calvoria.android.common.cache;

public class MessageCacheException extends Exception 
{
	private static final long serialVersionUID = 4393631997360884560L;

	public MessageCacheException(String message)
	{
		super(message);
	}
	
	public MessageCacheException(Throwable cause)
	{
		super(cause);
	}
	
	public MessageCacheException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
